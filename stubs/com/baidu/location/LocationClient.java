// Stand-in for the Baidu location SDK's LocationClient (a device): reports the position set in system properties to its listeners on the main thread.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The fix is read from system properties each time it is reported:
 * bdlocation.latitude, bdlocation.longitude (degrees, default 30.581084 / 114.3162, Wuhan),
 * bdlocation.radius (metres, default 30), bdlocation.province (default 湖北省),
 * bdlocation.city (default 武汉市), bdlocation.address (default 湖北省武汉市江汉区江汉路).
 * The province, city and address are only reported when the option asks for the address.
 * start() reports a fix, then one every scan span (if at least 1000 ms) until stop();
 * requestLocation() on a started client reports one at once and restarts the span.
 */
public class LocationClient {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readLocation();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				mainHandler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/** The stand-in needs nothing from the context. */
	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		mainHandler.post(report);
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	/** Returns 0 when a fix will be reported, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		mainHandler.removeCallbacks(report);
		mainHandler.post(report);
		return 0;
	}

	private BDLocation readLocation() {
		double latitude = number("bdlocation.latitude", 30.581084);
		double longitude = number("bdlocation.longitude", 114.3162);
		float radius = (float) number("bdlocation.radius", 30);
		String province = null, city = null, address = null;
		if (option.isNeedAddress) {
			province = System.getProperty("bdlocation.province", "湖北省");
			city = System.getProperty("bdlocation.city", "武汉市");
			address = System.getProperty("bdlocation.address", "湖北省武汉市江汉区江汉路");
		}
		return new BDLocation(BDLocation.TypeNetWorkLocation, latitude, longitude, radius, province,
				city, address);
	}

	private static double number(String key, double def) {
		String value = System.getProperty(key);
		if (value == null || value.trim().length() == 0) {
			return def;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
