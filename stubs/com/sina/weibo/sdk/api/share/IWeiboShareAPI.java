// Stand-in for the Weibo SDK's IWeiboShareAPI: the link to the Weibo client.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
	boolean isWeiboAppInstalled();

	boolean isWeiboAppSupportAPI();

	boolean registerApp();

	boolean sendRequest(SendMultiMessageToWeiboRequest request);

	/** Hands a Weibo answer carried by the intent to the handler; false when the intent carries none. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
