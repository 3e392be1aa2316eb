/*
 * Every public call builds its request body, hands it to request, and passes the result through
 * body, so callers see only a string or null. request opens one HttpURLConnection, optionally adds
 * the bearer token, writes the body, then reads the status and the full response text. The
 * instance is a single shared object, and each getInstance call replaces its context; request
 * reads the token from preferences on every call.
 */
package com.lannovik.acsp.software.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * HTTP请求: sends the app's REST calls over HttpURLConnection, UTF-8, with the stored access
 * token as "Authorization: Bearer <access_token>" (from the "oauth" preferences). Each call
 * returns the response body, or null when the connection fails or the status is not 2xx.
 */
public class HttpSend {
	/**
	 * Used as both the connect and the read timeout, in milliseconds, so a slow server can hold a
	 * call for more than 15 s in total.
	 */
	protected static final int TIMEOUT = 15000;
	protected static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";

	private static HttpSend instance = null;
	protected Context context;

	protected HttpSend() {
	}

	public static synchronized HttpSend getInstance(Context context) {
		if (instance == null) {
			instance = new HttpSend();
		}
		// The context is swapped on every call, but a null context leaves the previous one in
		// place.
		instance.setContext(context);
		return instance;
	}

	protected void setContext(Context context) {
		if (context != null) {
			Context app = context.getApplicationContext();
			// The application context is preferred; the given context is kept only when
			// getApplicationContext returns null.
			this.context = app != null ? app : context;
		}
	}

	/** POST, 参数以表单提交 */
	public String sendPostData(String url, List<NameValuePair> list) {
		return body(request("POST", url, FORM, encodeForm(list), true));
	}

	/** POST, 参数为原样提交的文本(如已编码的机构名) */
	public String sendPostData(String url, String params) {
		return body(request("POST", url, "text/plain; charset=UTF-8", params, true));
	}

	/** GET, 参数已在url中 */
	public String sendGetData(String url) {
		return body(request("GET", url, null, null, true));
	}

	/** OAuth2 密码模式登录: grant_type=password, username, password */
	public String getOAuthLogin(String url, String account, String pwd) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("grant_type", "password"));
		list.add(new BasicNameValuePair("username", account));
		list.add(new BasicNameValuePair("password", pwd));
		// withToken is false here and in refreshOAuthToken, so the token requests carry no
		// Authorization header.
		return body(request("POST", url, FORM, encodeForm(list), false));
	}

	/** 用保存的refresh_token刷新accessToken: grant_type=refresh_token, refresh_token */
	public String refreshOAuthToken(String url) {
		String refresh_token = "";
		// Without a context the refresh token stays "", and the form is sent as
		// "grant_type=refresh_token&refresh_token=".
		if (context != null) {
			refresh_token = context.getSharedPreferences("oauth", Context.MODE_PRIVATE)
					.getString("refresh_token", "");
		}
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("grant_type", "refresh_token"));
		list.add(new BasicNameValuePair("refresh_token", refresh_token));
		return body(request("POST", url, FORM, encodeForm(list), false));
	}

	/** The body of a 2xx response, else null. */
	protected String body(Response response) {
		// A 204 yields its empty body "", while a 401 yields null even though request read its
		// error body.
		if (response != null && response.status >= 200 && response.status < 300) {
			return response.body;
		}
		return null;
	}

	protected String encodeForm(List<NameValuePair> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			try {
				for (NameValuePair pair : list) {
					// '&' goes only between pairs: [a=1, b="x y"] gives "a=1&b=x+y", because
					// URLEncoder turns a space into '+'.
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
					sb.append('=');
					// A null value is sent as an empty one, as "name=".
					sb.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	protected String getAccessToken() {
		if (context == null) {
			return "";
		}
		SharedPreferences spf = context.getSharedPreferences("oauth", Context.MODE_PRIVATE);
		return spf.getString("access_token", "");
	}

	/**
	 * Sends one request. Returns the status and body (the error body for a status >= 400), or
	 * null when no response came back.
	 */
	protected Response request(String method, String url, String contentType, String content,
			boolean withToken) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			if (withToken) {
				// With no stored token this sends "Bearer " followed by an empty string.
				conn.setRequestProperty("Authorization", "Bearer " + getAccessToken());
			}
			if (content != null) {
				byte[] data = content.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// Content-Length is the UTF-8 byte count, not the character count; "注册" is 6
				// bytes.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			Response response = new Response();
			response.status = conn.getResponseCode();
			// For a status of 400 or more, getInputStream throws, which would turn the error into
			// null. The error stream can itself be null, and then the body is "".
			InputStream in = response.status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			response.body = in == null ? "" : read(in);
			return response;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private String read(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		try {
			while ((len = in.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
		// The whole buffer is decoded at once, so a multi-byte character split across two
		// 4096-byte reads stays intact.
		return new String(baos.toByteArray(), "UTF-8");
	}

	protected static class Response {
		int status;
		String body;
	}
}
