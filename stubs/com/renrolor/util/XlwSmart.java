// Stand-in for the xlw wifi-device SDK's XlwSmart (a device): "sends" the wifi name and password until the deadline, counting progress; the stand-in device (see XlwDeviceCheck), if set, takes them after ANSWER_MS.
package com.renrolor.util;

public class XlwSmart {
	/** How long the stand-in device takes to answer, in milliseconds. */
	private static final long ANSWER_MS = 1500;
	private static final long STEP_MS = 200;

	public static String ssid;
	public static String pass;
	/** Deadline, in milliseconds since the epoch. */
	public static long timeOut;
	/** 0 to 100: the share of the time up to the deadline that has passed. */
	public static int progress;

	private static XlwSmart instance;
	private Thread sender;

	private XlwSmart() {
	}

	public static synchronized XlwSmart getInstance() {
		if (instance == null) {
			instance = new XlwSmart();
		}
		return instance;
	}

	public synchronized void run() {
		cancel();
		progress = 0;
		final long start = System.currentTimeMillis();
		final long deadline = timeOut;
		sender = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean answered = false;
				while (!Thread.currentThread().isInterrupted()) {
					long now = System.currentTimeMillis();
					if (now >= deadline) {
						progress = 100;
						break;
					}
					progress = (int) (100 * (now - start) / Math.max(1, deadline - start));
					String[] device = XlwDeviceCheck.configuredDevice();
					if (!answered && device != null && now - start >= ANSWER_MS) {
						answered = true;
						XlwSmartResponse.getInstance().deviceAnswered(device);
					}
					try {
						Thread.sleep(STEP_MS);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		});
		sender.setDaemon(true);
		sender.start();
	}

	public synchronized void cancel() {
		if (sender != null) {
			sender.interrupt();
			sender = null;
		}
	}
}
