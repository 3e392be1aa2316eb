// Stand-in for the Weibo SDK's BaseResponse: the Weibo client's answer to a share (see WBConstants.ErrorCode).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
