/*
 * Downloads an update APK into app/CloudPoint.apk on external storage, shows its progress in a
 * custom notification, then launches the system installer. onStartCommand prepares the file and
 * the notification, lets the default handling run onStart so the URL from the "downloadUrl" extra
 * is in place, then starts updateRunnable on a worker thread. The runnable calls
 * downloadUpdateFile, which streams the body to the file, broadcasts and redraws progress, and
 * returns the byte count, or 0 on any failure. The runnable turns that count into DOWNLOAD_SUCCESS
 * or DOWNLOAD_FAIL for mhandler, which updates the notification on the main thread, installs on
 * success and stops the service in every case.
 */
package com.lannovik.acsp.software.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.user.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 程序升级服务
 */
public class AppUpgradeService extends Service {

	private int APP_VERSION_LATEST = 0;
	private int APP_VERSION_OLDER = 1;
	
	private int titleId = 0;
	private File updateDir = null;
	private File updateFile = null;
	
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private RemoteViews contentView = null;
	
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	
	private static final int DOWNLOAD_FAIL = -1;
	/**
	 * DOWNLOAD_SUCCESS and notificationId are both 0, so the progress updates and the cancel in
	 * install address the same notification that onStartCommand posts.
	 */
	private static final int DOWNLOAD_SUCCESS = 0;
	private int notificationId = 0;
	/**
	 * This default is kept only when the intent has no extras; a start with extras but no
	 * "downloadUrl" key leaves null, which later fails in new URL and ends as DOWNLOAD_FAIL.
	 */
	private String downloadFileUrl = "http://downloads.example/update/CloudPoint.apk";

	private int percent = 0;
	
	// 接收传过来的下载地址
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try{
			// A null bundle throws here, and the catch leaves downloadFileUrl unchanged.
			Bundle bundle = intent.getExtras();
			// 获取下载URL值
			downloadFileUrl = bundle.getString("downloadUrl");
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void onCreate() {
		super.onCreate();
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// When external storage is not mounted, updateDir stays null (unless an earlier start set
		// it), and updateRunnable reports a failure before any network access.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 创建保存程序的文件夹和File
			updateDir = new File(Environment.getExternalStorageDirectory(), "app");
			updateFile = new File(updateDir.getPath(), "CloudPoint.apk");
		}

		updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		
		updateIntent = new Intent(this, LoginActivity.class);
		// While the download runs, tapping the notification opens LoginActivity.
		updatePendingIntent = PendingIntent.getActivity(this, 0,updateIntent, 0);
	    contentView = new RemoteViews(getPackageName(), R.layout.notification_dialog);
		contentView.setImageViewResource(R.id.notification_image,R.drawable.logo_48x48);
		contentView.setTextViewText(R.id.notification_title, "CloudPoint.apk");
		contentView.setTextViewText(R.id.notification_percent, "0%");
		// Progress runs from 0 to 100 so that percent values can be passed to it directly.
		contentView.setProgressBar(R.id.notification_progress, 100, 0, false);
		updateNotification.contentView = contentView;
		updateNotification.contentIntent = updatePendingIntent;
		updateNotification.icon = R.drawable.logo_48x48;
		updateNotification.tickerText = "开始下载";
        updateNotification.setLatestEventInfo(this, "云点考勤","0%", updatePendingIntent);
		updateNotificationManager.notify(notificationId, updateNotification);
		// onStart reads the download URL first, then the download starts
		int result = super.onStartCommand(intent, flags, startId);
		// 开始下载
		new Thread(new updateRunnable()).start();
		return result;
	}

	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AppUpgradeService.DOWNLOAD_SUCCESS:
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,"application/vnd.android.package-archive");
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// 更新参数
				updatePendingIntent = PendingIntent.getActivity(AppUpgradeService.this, 0,installIntent, 0);
				// 设置通知音
				updateNotification.defaults = Notification.DEFAULT_SOUND;
				updateNotification.setLatestEventInfo(AppUpgradeService.this,"云点考勤", "下载完成,点击安装。", updatePendingIntent);
				updateNotificationManager.notify(notificationId,updateNotification);
				// 执行安装
				install(updateFile);
				// 服务退出
				stopSelf();
				break;
			case AppUpgradeService.DOWNLOAD_FAIL:
				// 发送通知栏消息
				updateNotification.setLatestEventInfo(AppUpgradeService.this,"云点考勤", "下载失败。", updatePendingIntent);
				updateNotificationManager.notify(notificationId,updateNotification);
				stopSelf();
				break;
			default:
				// 服务退出
				stopSelf();
				break;
			}
		}
	};

	/**
	 * 检查安装包
	 * 
	 * @param apkFilePath
	 * @return boolean
	 */
	public boolean checkApkFile(String apkFilePath) {
		// The result is true only when the package manager can read package info from the archive;
		// a null result or any exception gives false.
		boolean result = false;
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
			if (pInfo == null) {
				result = false;
			} else {
				result = true;
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 安装APK
	 * 
	 * @param apkFile
	 */
	public void install(File apkFile) {
		Uri uri = Uri.fromFile(apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);

		// 安装完成跳转到引导动画
		SharedPreferences wizard_spf = getSharedPreferences("wizard", Service.MODE_PRIVATE);
		SharedPreferences.Editor edit = wizard_spf.edit();
		// Clears wizardflag in the "wizard" preferences at the same time as the installer is
		// launched.
		edit.putBoolean("wizardflag", false);
		edit.commit();
		
		// 销毁下载更新通知
		updateNotificationManager.cancel(DOWNLOAD_SUCCESS);
	}

	/**
	 * 从服务器下载最新更新文件
	 * 
	 * @param downloadUrl
	 * @param saveFile
	 * @return long
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile) {
		int downloadcount = 0;
		int currentsize = 0;
		int updatetotalsize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		// 记录读取的字节数
		int totalsize = 0;
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent","PacificHttpClient");
			// currentsize is 0 here, so this branch never runs and no RANGE header is sent.
			if (currentsize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="+ currentsize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// getContentLength returns -1 when the server does not send a length. In that case the
			// completeness check below is skipped.
			updatetotalsize = httpConnection.getContentLength();
			// Any status other than 200 is treated as a failure, including 206 Partial Content.
			if (httpConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("fail");
			}
			is = httpConnection.getInputStream();
			// The file is opened without append, so each attempt truncates what an earlier one
			// wrote.
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalsize += readsize;
				// 百分比有变化时才更新进度，避免频繁通知
				if ((downloadcount == 0)||((long) totalsize * 100 / updatetotalsize - 1 > downloadcount)) {
					downloadcount += 1;
					percent = (int) ((long) totalsize * 100 / updatetotalsize);
					
					Intent intent = new Intent();
					intent.putExtra("percent", percent);
					intent.setAction("com.lannovik.acsp.software.service.AppUpgradeService");
					sendBroadcast(intent); 
					
					contentView.setTextViewText(R.id.notification_percent, percent + "%");
					contentView.setProgressBar(R.id.notification_progress, 100, percent, false);
					updateNotification.contentView = contentView;
					updateNotificationManager.notify(DOWNLOAD_SUCCESS,updateNotification);
				}
			}
			// A known length that does not match the bytes read is turned into the same 0 result
			// as any other failure.
			if (updatetotalsize > 0 && totalsize != updatetotalsize) {
				throw new IOException("incomplete");
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			totalsize = 0;
		} catch (IOException e) {
			e.printStackTrace();
			totalsize = 0;
		} catch (Exception e) {
			e.printStackTrace();
			totalsize = 0;
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A return of 0 covers both a failure and an empty body; the caller treats both as a
		// failed download.
		return totalsize;
	}

	/**
	 * 下载更新文件，并把结果发给 mhandler
	 */
	class updateRunnable implements Runnable {
		/**
		 * The message is obtained when the runnable is constructed in onStartCommand, so each
		 * download run has its own message.
		 */
		Message message = mhandler.obtainMessage();

		public void run() {
			message.what = DOWNLOAD_SUCCESS;
			try {
				// updateFile is set together with updateDir, so this check also protects the
				// updateFile calls below.
				if (updateDir == null) {
					throw new IOException("storage");
				}
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				long downloadSize = downloadUpdateFile(downloadFileUrl,updateFile);
				// Only a positive byte count counts as success. The handler then builds the
				// install URI from updateFile.
				if (downloadSize > 0) {
					// 下载成功
					mhandler.sendMessage(message);
				} else {
					message.what = DOWNLOAD_FAIL;
					// 下载失败
					mhandler.sendMessage(message);
				}

			} catch (IOException e) {
				e.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				// 下载失败
				mhandler.sendMessage(message);
			}
		}
	}
	
}
