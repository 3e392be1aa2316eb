// Stand-in for the xlw wifi-device SDK's XlwClientLocal (a device link): connects to the stand-in device (see XlwDeviceCheck) on the local network; on connecting the device sends its extend text, otherwise the link reports an error. Callbacks run on the main thread.
package com.renrolor.util;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

public class XlwClientLocal {
	public interface XlwClientLocalListener {
		void onSendError(String mac, int errId);

		void onReceive(String mac, byte[] data, int length);
	}

	private static XlwClientLocal instance;

	/** Local data port of the devices. */
	public int m_port;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<String> connected = new ArrayList<String>();
	private XlwClientLocalListener listener;

	private XlwClientLocal() {
	}

	public static synchronized XlwClientLocal getInstance() {
		if (instance == null) {
			instance = new XlwClientLocal();
		}
		return instance;
	}

	/** Closes every link. */
	public synchronized void DoInit() {
		connected.clear();
	}

	public void SetXlwLocalClientListener(XlwClientLocalListener listener) {
		this.listener = listener;
	}

	/** 0 when connected; otherwise ERR_DEVICE_OFFLINE, also reported through onSendError. */
	public synchronized int DoConnect(final String mac, String ip) {
		final String[] device = XlwDeviceCheck.configuredDevice();
		if (device == null || !device[0].equalsIgnoreCase(mac) || !device[1].equals(ip)) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onSendError(mac, XlwDevice.ERR_DEVICE_OFFLINE);
					}
				}
			});
			return XlwDevice.ERR_DEVICE_OFFLINE;
		}
		if (!connected.contains(mac)) {
			connected.add(mac);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				byte[] data = device[4].getBytes();
				if (listener != null) {
					listener.onReceive(mac, data, data.length);
				}
			}
		});
		return 0;
	}

	/** 1 when connected, 0 when not. */
	public synchronized int IsConnected(String mac) {
		return connected.contains(mac) ? 1 : 0;
	}

	public synchronized void DoClose(String mac) {
		connected.remove(mac);
	}

	/** The stand-in device takes the data without answering; returns the length sent, or ERR_DEVICE_OFFLINE when not connected. */
	public synchronized int DoSend(String mac, String ip, byte[] data, int length) {
		return connected.contains(mac) ? length : XlwDevice.ERR_DEVICE_OFFLINE;
	}
}
