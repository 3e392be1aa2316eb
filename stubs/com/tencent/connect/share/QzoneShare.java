// Stand-in for the Tencent QQ SDK's QzoneShare: the Bundle keys of a QZone share.
package com.tencent.connect.share;

public class QzoneShare {
	public static final String SHARE_TO_QQ_TITLE = "title";
	public static final String SHARE_TO_QQ_SUMMARY = "summary";
	public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
	public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";

	private QzoneShare() {
	}
}
