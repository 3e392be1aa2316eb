// Stand-in for the WeChat SDK's Log helper: passes through to android.util.Log.
package com.tencent.mm.sdk.platformtools;

public final class Log {
	private Log() {
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
