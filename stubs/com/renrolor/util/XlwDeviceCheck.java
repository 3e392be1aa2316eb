// Stand-in for the xlw wifi-device SDK's XlwDeviceCheck (a device): the table of known devices, whose status it rechecks against the stand-in device every interval.
package com.renrolor.util;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

/**
 * The one device of the stand-in is set by the system property xlw.device as
 * "mac|ip|version|capability|extend" (mac: 12 hex digits), e.g.
 * "ACCF23A1B2C3|192.168.1.50|1.0|0|SN=A1B2C3". Without it no device answers. Status 11 means
 * reachable on the local network, 10 not reachable.
 */
public class XlwDeviceCheck {
	static final int STATUS_OFFLINE = 10;
	static final int STATUS_LOCAL = 11;

	public interface DeviceCheckListener {
		void onStatusChange(String mac, int status);
	}

	private static XlwDeviceCheck instance;

	/** Milliseconds between checks; 0 turns checking off. */
	public int m_checkInerval;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<String[]> devices = new ArrayList<String[]>();
	private DeviceCheckListener listener;
	private boolean running;

	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			String[] device = configuredDevice();
			for (String[] d : new ArrayList<String[]>(devices)) {
				boolean reachable = device != null && device[0].equalsIgnoreCase(d[0]) && device[1].equals(d[1]);
				setStatus(d[0], reachable ? STATUS_LOCAL : STATUS_OFFLINE);
			}
			if (running && m_checkInerval > 0) {
				mainHandler.postDelayed(this, m_checkInerval);
			}
		}
	};

	private XlwDeviceCheck() {
	}

	public static synchronized XlwDeviceCheck getInstance() {
		if (instance == null) {
			instance = new XlwDeviceCheck();
		}
		return instance;
	}

	/** The stand-in device as {mac, ip, version, capability, extend}, or null when none is set. */
	static String[] configuredDevice() {
		String value = System.getProperty("xlw.device");
		if (value == null) {
			return null;
		}
		String[] parts = value.split("\\|", -1);
		if (parts.length != 5 || parts[0].length() != 12) {
			return null;
		}
		return parts;
	}

	public void SetDeviceCheckListener(DeviceCheckListener listener) {
		this.listener = listener;
	}

	public synchronized void DoInit() {
		devices.clear();
	}

	/** Starts checking every m_checkInerval ms (the first check after one interval). */
	public void run() {
		mainHandler.removeCallbacks(check);
		running = true;
		if (m_checkInerval > 0) {
			mainHandler.postDelayed(check, m_checkInerval);
		}
	}

	public void cancel() {
		running = false;
		mainHandler.removeCallbacks(check);
	}

	/** Records a device that answered from ip; it counts as reachable until a check finds otherwise. */
	public synchronized void DeviceUpdate(String mac, String ip) {
		String[] d = find(mac);
		if (d == null) {
			devices.add(new String[] { mac, ip, String.valueOf(STATUS_OFFLINE) });
		} else {
			d[1] = ip;
		}
		setStatus(mac, STATUS_LOCAL);
	}

	public synchronized void DeviceDel(String mac) {
		String[] d = find(mac);
		if (d != null) {
			devices.remove(d);
		}
	}

	public synchronized void DeviceClear() {
		devices.clear();
	}

	public synchronized int DeviceCountGet() {
		return devices.size();
	}

	public synchronized String DeviceMacGet(int index) {
		return index >= 0 && index < devices.size() ? devices.get(index)[0] : "";
	}

	public synchronized String DeviceIpGet(int index) {
		return index >= 0 && index < devices.size() ? devices.get(index)[1] : "";
	}

	/** "" when the device is unknown. */
	public synchronized String DeviceIpGet(String mac) {
		String[] d = find(mac);
		return d != null ? d[1] : "";
	}

	/** 0 when the device is unknown. */
	public synchronized int DeviceStatusGet(String mac) {
		String[] d = find(mac);
		return d != null ? Integer.parseInt(d[2]) : 0;
	}

	private String[] find(String mac) {
		for (String[] d : devices) {
			if (d[0].equalsIgnoreCase(mac)) {
				return d;
			}
		}
		return null;
	}

	/** Stores the status and reports it to the listener when it changed. */
	private void setStatus(String mac, int status) {
		final String[] d;
		synchronized (this) {
			d = find(mac);
			if (d == null || Integer.parseInt(d[2]) == status) {
				return;
			}
			d[2] = String.valueOf(status);
		}
		if (listener != null) {
			listener.onStatusChange(d[0], status);
		}
	}
}
