// Stand-in for the xlw wifi-device SDK's XlwSmartResponse (a device): while running, reports a device that took the smart configuration to its listener on the main thread.
package com.renrolor.util;

import android.os.Handler;
import android.os.Looper;

public class XlwSmartResponse {
	public interface XlwSmartResponseListener {
		void onSmartFound(String mac, String ip, String ver, String caps, String extend);
	}

	private static XlwSmartResponse instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private XlwSmartResponseListener listener;
	private volatile boolean running;

	private XlwSmartResponse() {
	}

	public static synchronized XlwSmartResponse getInstance() {
		if (instance == null) {
			instance = new XlwSmartResponse();
		}
		return instance;
	}

	public void DoInit() {
		running = false;
	}

	public void SetListener(XlwSmartResponseListener listener) {
		this.listener = listener;
	}

	/** Starts listening for answers; true when listening. */
	public boolean run() {
		running = true;
		return true;
	}

	public void cancel() {
		running = false;
	}

	/** Called by XlwSmart when the device has taken the configuration. */
	void deviceAnswered(final String[] device) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (running && listener != null) {
					listener.onSmartFound(device[0], device[1], device[2], device[3], device[4]);
				}
			}
		});
	}
}
