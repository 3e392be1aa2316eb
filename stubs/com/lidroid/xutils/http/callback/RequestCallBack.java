// Stand-in for xUtils' RequestCallBack: what HttpUtils.send reports to, always on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
	/** Before the request is sent. */
	public void onStart() {
	}

	/** Progress of the upload (isUploading true) or of reading the answer, in bytes. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
