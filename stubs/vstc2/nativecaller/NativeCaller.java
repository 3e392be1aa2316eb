// Stand-in for the IP camera library's NativeCaller (a device): no camera is ever reachable, so a connection reports "connecting" then "device not on line" through the registered Callback.
package vstc2.nativecaller;

import java.util.HashMap;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Reports go to the Callback set with SetCallback, on the main thread. StartPPPP reports
 * MsgNotify(did, 0, 0) (connecting) after CONNECTING_MS and MsgNotify(did, 0, 6) (device not on
 * line) after OFFLINE_MS, unless StopPPPP or Free comes first.
 */
public class NativeCaller {
	/** Message type of a connection status report. */
	private static final int MSG_TYPE_PPPP_STATUS = 0;
	private static final int PPPP_STATUS_CONNECTING = 0;
	private static final int PPPP_STATUS_DEVICE_NOT_ON_LINE = 6;
	private static final long CONNECTING_MS = 200;
	private static final long OFFLINE_MS = 1500;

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
		mainHandler.removeCallbacksAndMessages(null);
	}

	/** 0 when the connection attempt started; -1 before Init. */
	public static synchronized int StartPPPP(String did, String user, String pwd) {
		if (!initialised || did == null) {
			return -1;
		}
		report(did, PPPP_STATUS_CONNECTING, CONNECTING_MS);
		report(did, PPPP_STATUS_DEVICE_NOT_ON_LINE, OFFLINE_MS);
		return 0;
	}

	/** Drops the pending reports of that camera. */
	public static synchronized void StopPPPP(String did) {
		Object token = tokens.remove(did);
		if (token != null) {
			mainHandler.removeCallbacksAndMessages(token);
		}
	}

	/** No search is ever started, so there is none to stop. */
	public static void StopSearch() {
	}

	/** -1: no camera is connected to ask. */
	public static int PPPPGetSystemParams(String did, int paramType) {
		return -1;
	}

	/** -1: no camera is connected to stream from. */
	public static int StartPPPPLivestream(String did, int streamType) {
		return -1;
	}

	/** No stream is ever running, so there is none to stop. */
	public static int StopPPPPLivestream(String did) {
		return -1;
	}

	private static void report(final String did, final int status, long delayMs) {
		Object token = tokens.get(did);
		if (token == null) {
			token = new Object();
			tokens.put(did, token);
		}
		mainHandler.postAtTime(new Runnable() {
			@Override
			public void run() {
				Callback c;
				synchronized (NativeCaller.class) {
					c = callback;
				}
				if (c != null) {
					c.MsgNotify(did, MSG_TYPE_PPPP_STATUS, status);
				}
			}
		}, token, SystemClock.uptimeMillis() + delayMs);
	}
}
