// Stand-in for the Tencent QQ SDK's Tencent entry point (sharing is not rebuilt): every share reports through onError that no QQ client took it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
	/** Error code reported when no QQ client is there to share with. */
	private static final int ERROR_NO_CLIENT = -6;
	private static final String MESSAGE_NO_CLIENT = "QQ client not available, nothing was shared";

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		notShared(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		notShared(listener);
	}

	private void notShared(IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError(ERROR_NO_CLIENT, MESSAGE_NO_CLIENT, "appId=" + appId));
		}
	}
}
