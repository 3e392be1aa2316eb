/*
 * Routes events from the camera library to at most one listener per kind. The three static fields
 * are set by screens through the setters, and each setter also registers the shared callback with
 * NativeCaller. Each callback method forwards to its listener, or drops the event when no listener
 * is set. Passing null to a setter stops delivery of that kind.
 */
package com.lannovik.acsp.software.ipcamera;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import vstc2.nativecaller.NativeCaller;

/**
 * Hands what the camera library (NativeCaller) reports on to the screen that registered for it:
 * search results to AddCameraInterface, connection status, snapshots and user params to
 * IpcamClientInterface, video frames to PlayInterface. The library reports to this class as soon
 * as a screen registers.
 */
public class BridgeService extends Service {
	/**
	 * One listener per kind, process-wide: setting a new one replaces the previous, so only the
	 * latest registered screen receives that kind of event.
	 */
	private static AddCameraInterface addCameraInterface;
	private static IpcamClientInterface ipcamClientInterface;
	private static PlayInterface playInterface;

	/**
	 * A single shared instance, so registering it again from any setter changes nothing for
	 * listeners already set.
	 */
	private static final NativeCaller.Callback callback = new NativeCaller.Callback() {
		@Override
		public void SearchResult(int cameraType, String strMac, String strName, String strDeviceID,
				String strIpAddr, int port) {
			if (addCameraInterface != null) {
				// Runs on whatever thread the library reports on; listeners must move any UI work
				// to the main thread themselves.
				addCameraInterface.callBackSearchResultData(cameraType, strMac, strName, strDeviceID, strIpAddr, port);
			}
		}

		@Override
		public void MsgNotify(String did, int type, int param) {
			if (ipcamClientInterface != null) {
				ipcamClientInterface.BSMsgNotifyData(did, type, param);
			}
		}

		@Override
		public void Snapshot(String did, byte[] bImage, int len) {
			if (ipcamClientInterface != null) {
				ipcamClientInterface.BSSnapshotNotify(did, bImage, len);
			}
		}

		@Override
		public void UserParams(String did, String user1, String pwd1, String user2, String pwd2,
				String user3, String pwd3) {
			if (ipcamClientInterface != null) {
				ipcamClientInterface.callBackUserParams(did, user1, pwd1, user2, pwd2, user3, pwd3);
			}
		}

		@Override
		public void CameraStatus(String did, int status) {
			if (ipcamClientInterface != null) {
				ipcamClientInterface.CameraStatus(did, status);
			}
		}

		@Override
		public void VideoData(String did, byte[] videobuf, int len, int width, int height) {
			if (playInterface != null) {
				// The frame buffer is passed on as given, with len marking how many bytes are
				// valid.
				playInterface.callBackVideoData(did, videobuf, len, width, height);
			}
		}
	};

	public static void setAddCameraInterface(AddCameraInterface i) {
		addCameraInterface = i;
		// Each setter registers the callback, so any one of them is enough to connect the library.
		NativeCaller.SetCallback(callback);
	}

	public static void setIpcamClientInterface(IpcamClientInterface i) {
		ipcamClientInterface = i;
		NativeCaller.SetCallback(callback);
	}

	public static void setPlayInterface(PlayInterface i) {
		playInterface = i;
		NativeCaller.SetCallback(callback);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind; the service is only started.
		return null;
	}

	public interface AddCameraInterface {
		void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID,
				String strIpAddr, int port);
	}

	public interface IpcamClientInterface {
		void BSMsgNotifyData(String did, int type, int param);

		void BSSnapshotNotify(String did, byte[] bImage, int len);

		void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2,
				String user3, String pwd3);

		void CameraStatus(String did, int status);
	}

	public interface PlayInterface {
		/** One JPEG-encoded video frame. */
		void callBackVideoData(String did, byte[] videobuf, int len, int width, int height);
	}
}
