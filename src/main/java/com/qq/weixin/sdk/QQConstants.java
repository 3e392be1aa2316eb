/*
 * Holds the application ID and secret values as compile-time string constants for the SDK code to
 * read.
 */
package com.qq.weixin.sdk;

public class QQConstants {
	// APPID申请到的APPID
	public final static String QQ_APPID = "YOUR_QQ_APPID";

	// 申请时获得的APPSECRECT
	public final static String QQ_APPSECRECT = "YOUR_QQ_APPSECRET";

	// 申请时获得的APPID
	public final static String WX_APPID = "YOUR_WX_APPID";
}
