// Stand-in for the Baidu push SDK's PushManager (a push service): records whether push is on and the quiet hours, and reports bind/unbind to the app's FrontiaPushMessageReceiver by broadcast.
package com.baidu.android.pushservice;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

/**
 * startWork binds: it broadcasts ACTION_RECEIVE with method "bind", error code 0, the API key as
 * app id, and a user id and channel id derived from the package name and API key (the same on
 * every start). stopWork broadcasts "unbind". The broadcasts go to the app's own package only.
 */
public class PushManager {
	private static boolean working;
	private static String apiKey;
	private static int noDisturbStartHour, noDisturbStartMinute, noDisturbEndHour, noDisturbEndMinute;

	private PushManager() {
	}

	public static synchronized void startWork(Context context, int loginType, String key) {
		working = true;
		apiKey = key;
		String seed = context.getPackageName() + ":" + key;
		UUID id = UUID.nameUUIDFromBytes(seed.getBytes());
		Intent intent = result(context, FrontiaPushMessageReceiver.METHOD_BIND);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, key);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, String.valueOf(Math.abs(id.getMostSignificantBits())));
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, String.valueOf(Math.abs(id.getLeastSignificantBits())));
		context.sendBroadcast(intent);
	}

	public static synchronized void stopWork(Context context) {
		working = false;
		context.sendBroadcast(result(context, FrontiaPushMessageReceiver.METHOD_UNBIND));
	}

	/** Turns push back on after stopWork without binding again. */
	public static synchronized void resumeWork(Context context) {
		working = true;
	}

	public static synchronized void setNoDisturbMode(Context context, int startHour, int startMinute,
			int endHour, int endMinute) {
		noDisturbStartHour = startHour;
		noDisturbStartMinute = startMinute;
		noDisturbEndHour = endHour;
		noDisturbEndMinute = endMinute;
	}

	private static Intent result(Context context, String method) {
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, method);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
		return intent;
	}
}
