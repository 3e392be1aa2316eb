// Stand-in for the xlw wifi-device SDK's ConfigWireless (a device link): nothing in the app starts a wireless configuration through it, so cancel has nothing to stop.
package com.renrolor.util;

public class ConfigWireless {
	private static ConfigWireless instance;

	private ConfigWireless() {
	}

	public static synchronized ConfigWireless getInstance() {
		if (instance == null) {
			instance = new ConfigWireless();
		}
		return instance;
	}

	public void cancel() {
	}
}
