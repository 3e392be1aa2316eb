// Stand-in for the Weibo SDK's WBConstants: the result codes of a share (0 ok, 1 cancelled, 2 failed, as the app's ShareUser reads them).
package com.sina.weibo.sdk.constant;

public final class WBConstants {
	private WBConstants() {
	}

	public static final class ErrorCode {
		public static final int ERR_OK = 0;
		public static final int ERR_CANCEL = 1;
		public static final int ERR_FAIL = 2;

		private ErrorCode() {
		}
	}
}
