package com.lannovik.acsp.software.ipcamera;

/**
 * The camera being connected: CameraManageActivity sets it before StartPPPP, PlayActivity reads it.
 */
public class SystemValue {
	public static String deviceName = null;
	public static String deviceId = null;
	public static String devicePass = null;
}
