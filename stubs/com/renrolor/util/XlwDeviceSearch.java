// Stand-in for the xlw wifi-device SDK's XlwDeviceSearch (a device): a search of m_countNeedSearch rounds in which the stand-in device (see XlwDeviceCheck) answers once, on the main thread.
package com.renrolor.util;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

public class XlwDeviceSearch {
	/** Milliseconds between search rounds. */
	private static final int ROUND_MS = 300;

	public interface DeviceSearchListener {
		void onSearchFound(String mac, String ip, String ver, String caps, String extend);
	}

	private static XlwDeviceSearch instance;

	/** Rounds left in the current search. */
	public int m_countNeedSearch;
	/** When the current search started, in milliseconds since the epoch. */
	public long m_tickNeedSearch;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Macs that answered since the last DeviceClear; each is reported once. */
	private final List<String> found = new ArrayList<String>();
	private DeviceSearchListener listener;
	private boolean running;

	private final Runnable round = new Runnable() {
		@Override
		public void run() {
			if (!running || m_countNeedSearch <= 0) {
				running = false;
				return;
			}
			m_countNeedSearch--;
			String[] device = XlwDeviceCheck.configuredDevice();
			if (device != null && !found.contains(device[0])) {
				found.add(device[0]);
				if (listener != null) {
					listener.onSearchFound(device[0], device[1], device[2], device[3], device[4]);
				}
			}
			if (running) {
				mainHandler.postDelayed(this, ROUND_MS);
			}
		}
	};

	private XlwDeviceSearch() {
	}

	public static synchronized XlwDeviceSearch getInstance() {
		if (instance == null) {
			instance = new XlwDeviceSearch();
		}
		return instance;
	}

	public void DoInit() {
		found.clear();
	}

	public void SetDeviceSearchListener(DeviceSearchListener listener) {
		this.listener = listener;
	}

	public void DeviceClear() {
		found.clear();
	}

	/** Starts the rounds; the first runs one round interval from now. */
	public void run() {
		mainHandler.removeCallbacks(round);
		running = true;
		mainHandler.postDelayed(round, ROUND_MS);
	}

	public void cancel() {
		running = false;
		mainHandler.removeCallbacks(round);
	}
}
