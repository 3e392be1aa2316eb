// Stand-in for the xlw wifi-device SDK's XlwClientApp (the device cloud link): there is no device cloud, so every send is reported through onSendError as device offline, on the main thread.
package com.renrolor.util;

import android.os.Handler;
import android.os.Looper;

public class XlwClientApp {
	public interface XlwClientAppListener {
		void onSendError(String mac, int sn, int errId);

		void onReceive(String mac, byte[] data, int length);
	}

	private static XlwClientApp instance;

	/** Address of the device cloud server. */
	public String m_server;
	/** Send timeout in milliseconds. */
	public int m_sendTimerout;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private XlwClientAppListener listener;
	private int sequence;

	private XlwClientApp() {
	}

	public static synchronized XlwClientApp getInstance() {
		if (instance == null) {
			instance = new XlwClientApp();
		}
		return instance;
	}

	public synchronized void DoInit() {
		sequence = 0;
	}

	public void SetAppClientListener(XlwClientAppListener listener) {
		this.listener = listener;
	}

	/** Nothing to connect to, so there is no receive loop to start. */
	public void start() {
	}

	/** Returns the sequence number of the send, whose failure follows through onSendError. */
	public synchronized int DoSend(final String mac, byte[] data, int length) {
		final int sn = ++sequence;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onSendError(mac, sn, XlwDevice.ERR_DEVICE_OFFLINE);
				}
			}
		});
		return sn;
	}
}
