// Stand-in for the IP camera library's NativeCaller (a device): the one camera set by the system property vstc2.camera answers a connection and streams plain frames; any other id reports "device not on line".
package vstc2.nativecaller;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Reports go to the Callback set with SetCallback, on the main thread. The camera of the stand-in
 * is set by the system property vstc2.camera as "did|user|password". StartPPPP reports
 * MsgNotify(did, 0, 0) (connecting) after CONNECTING_MS and, after ANSWER_MS, MsgNotify(did, 0, 2)
 * (online) for that camera with its user and password, 8 (wrong password) for that camera with
 * others, 6 (device not on line) for any other id, unless StopPPPP or Free comes first. A live
 * stream of an online camera delivers one JPEG frame (a plain grey picture) every FRAME_MS.
 */
public class NativeCaller {
	/** Message type of a connection status report. */
	private static final int MSG_TYPE_PPPP_STATUS = 0;
	private static final int PPPP_STATUS_CONNECTING = 0;
	private static final int PPPP_STATUS_ON_LINE = 2;
	private static final int PPPP_STATUS_DEVICE_NOT_ON_LINE = 6;
	private static final int PPPP_STATUS_PWD_ERROR = 8;
	private static final long CONNECTING_MS = 200;
	private static final long ANSWER_MS = 1500;
	private static final long FRAME_MS = 200;
	private static final int FRAME_WIDTH = 64;
	private static final int FRAME_HEIGHT = 48;

	/** What the library reports; the methods may be called on any thread. */
	public interface Callback {
		void SearchResult(int cameraType, String strMac, String strName, String strDeviceID,
				String strIpAddr, int port);

		void MsgNotify(String did, int type, int param);

		void Snapshot(String did, byte[] bImage, int len);

		void UserParams(String did, String user1, String pwd1, String user2, String pwd2,
				String user3, String pwd3);

		void CameraStatus(String did, int status);

		void VideoData(String did, byte[] videobuf, int len, int width, int height);
	}

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** One token per camera id, marking that camera's pending reports. */
	private static final Map<String, Object> tokens = new HashMap<String, Object>();
	/** Camera ids online now, and those of them streaming. */
	private static final Map<String, Boolean> online = new HashMap<String, Boolean>();
	private static Callback callback;
	private static boolean initialised;

	private NativeCaller() {
	}

	public static synchronized void SetCallback(Callback value) {
		callback = value;
	}

	public static synchronized void Init() {
		initialised = true;
	}

	/** Stops every pending report. */
	public static synchronized void Free() {
		initialised = false;
		tokens.clear();
		online.clear();
		mainHandler.removeCallbacksAndMessages(null);
	}

	/** 0 when the connection attempt started; -1 before Init. */
	public static synchronized int StartPPPP(String did, String user, String pwd) {
		if (!initialised || did == null) {
			return -1;
		}
		String[] camera = camera();
		int status = PPPP_STATUS_DEVICE_NOT_ON_LINE;
		if (camera != null && camera[0].equals(did)) {
			status = camera[1].equals(user) && camera[2].equals(pwd) ? PPPP_STATUS_ON_LINE : PPPP_STATUS_PWD_ERROR;
		}
		report(did, PPPP_STATUS_CONNECTING, CONNECTING_MS);
		report(did, status, ANSWER_MS);
		return 0;
	}

	/** Drops the pending reports of that camera. */
	public static synchronized void StopPPPP(String did) {
		online.remove(did);
		Object token = tokens.remove(did);
		if (token != null) {
			mainHandler.removeCallbacksAndMessages(token);
		}
	}

	/** No search is ever started, so there is none to stop. */
	public static void StopSearch() {
	}

	/** 0 when the camera is online (its parameters are not reported by the stand-in), else -1. */
	public static synchronized int PPPPGetSystemParams(String did, int paramType) {
		return online.containsKey(did) ? 0 : -1;
	}

	/** 0 when the stream of an online camera started, else -1. */
	public static synchronized int StartPPPPLivestream(String did, int streamType) {
		if (!online.containsKey(did)) {
			return -1;
		}
		online.put(did, Boolean.TRUE);
		frame(did);
		return 0;
	}

	/** 0 when a stream was stopped, else -1. */
	public static synchronized int StopPPPPLivestream(String did) {
		Boolean streaming = online.get(did);
		if (streaming == null || !streaming) {
			return -1;
		}
		online.put(did, Boolean.FALSE);
		return 0;
	}

	/** The camera of the stand-in as {did, user, password}, or null when none is set. */
	private static String[] camera() {
		String value = System.getProperty("vstc2.camera");
		if (value == null) {
			return null;
		}
		String[] parts = value.split("\\|", -1);
		return parts.length == 3 ? parts : null;
	}

	/** Sends the next frame of a streaming camera FRAME_MS from now (each frame schedules the one after). */
	private static void frame(final String did) {
		mainHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				Callback c;
				synchronized (NativeCaller.class) {
					if (!Boolean.TRUE.equals(online.get(did))) {
						return;
					}
					c = callback;
					frame(did);
				}
				Bitmap picture = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
				picture.eraseColor(Color.GRAY);
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				picture.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
				byte[] data = jpeg.toByteArray();
				if (c != null) {
					c.VideoData(did, data, data.length, FRAME_WIDTH, FRAME_HEIGHT);
				}
			}
		}, token(did), SystemClock.uptimeMillis() + FRAME_MS);
	}

	private static Object token(String did) {
		Object token = tokens.get(did);
		if (token == null) {
			token = new Object();
			tokens.put(did, token);
		}
		return token;
	}

	private static void report(final String did, final int status, long delayMs) {
		mainHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				Callback c;
				synchronized (NativeCaller.class) {
					c = callback;
					if (status == PPPP_STATUS_ON_LINE) {
						online.put(did, Boolean.FALSE);
					}
				}
				if (c != null) {
					c.MsgNotify(did, MSG_TYPE_PPPP_STATUS, status);
				}
			}
		}, token(did), SystemClock.uptimeMillis() + delayMs);
	}
}
