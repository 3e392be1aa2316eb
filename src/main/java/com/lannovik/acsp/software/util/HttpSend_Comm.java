package com.lannovik.acsp.software.util;

import android.content.Context;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * HTTP请求(社区/沟通接口): like HttpSend, with the Bearer token, but a 401 or 404 answer comes
 * back as the text "401" or "404" (the talk screens refresh the token or show that the post is
 * gone), and the status calls return the HTTP status itself (-1 when no response came).
 */
public class HttpSend_Comm extends HttpSend {
	private static HttpSend_Comm instance = null;

	private HttpSend_Comm() {
	}

	public static synchronized HttpSend_Comm getInstance(Context context) {
		if (instance == null) {
			instance = new HttpSend_Comm();
		}
		instance.setContext(context);
		return instance;
	}

	@Override
	protected String body(Response response) {
		if (response != null && (response.status == 401 || response.status == 404)) {
			return String.valueOf(response.status);
		}
		return super.body(response);
	}

	/** POST表单, 返回HTTP状态码 */
	public int sendPostStatusData(String url, List<NameValuePair> list) {
		return status(request("POST", url, FORM, encodeForm(list), true));
	}

	/** DELETE, 返回HTTP状态码 */
	public int sendDelStatusData(String url) {
		return status(request("DELETE", url, null, null, true));
	}

	private int status(Response response) {
		return response == null ? -1 : response.status;
	}
}
