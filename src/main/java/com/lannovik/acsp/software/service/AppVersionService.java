/*
 * Checks the server for a newer app version and opens VersionActivity to offer the download.
 * onStartCommand records the installed version code and starts a worker thread that fetches the
 * version JSON. The result goes to handler on the main thread, which reads version, code,
 * forcecode, downloadUrl and content from its "data" object. The handler stores the server's code
 * and name in the "version" preferences and prompts only when that code beats both the installed
 * code and the stored "versionlastcode". It then stops the service.
 */
package com.lannovik.acsp.software.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lannovik.acsp.software.setting.VersionActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;

import java.util.Map;

// 版本服务
public class AppVersionService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The installed code is stored before the thread starts, so it is ready when the handler
		// compares against it.
		code = AppUtil.getAppVersionCode(this);
		checkVersion();
		return super.onStartCommand(intent, flags, startId);
	}

	// 查看新版本
	private void checkVersion(){
		new Thread(new Runnable(){

			@Override
			public void run() {
				httpSend = HttpSend.getInstance(AppVersionService.this);
				String result = httpSend.sendGetData(ASCPUtil.getVersionUrl());
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
			
		}).start();
	}
	
	public Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			if(result != null){
				map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map != null){
					String data = map.get("data").toString();
					Map<String, Object> map_data = JsonAnalyze.getInstance().getbyJsonObject(data);
					versionName = map_data.get("version").toString();
					versionCode = Integer.parseInt(map_data.get("code").toString());
					forcecode = Integer.parseInt(map_data.get("forcecode").toString());
					downloadUrl = map_data.get("downloadUrl").toString();
					String content = map_data.get("content").toString();
					versionspf = getSharedPreferences("version", Service.MODE_PRIVATE);
					SharedPreferences.Editor edit = versionspf.edit();
					edit.putInt("versioncode", versionCode);
					edit.putString("versionname", versionName);
					edit.commit();
					try{
						// Reinterprets content's characters as ISO-8859-1 bytes and decodes them
						// as UTF-8, so UTF-8 text that was read as Latin-1 comes out readable; if
						// this fails, the text is kept as it was.
						content = new String(content.getBytes("ISO8859-1"),"UTF-8");
					}catch(Exception ex){
						ex.printStackTrace();
					}
					// The default of 0 means that, until "versionlastcode" is stored, any server
					// code above the installed one prompts.
					int version_lastcode = versionspf.getInt("versionlastcode", 0);
					// 如果最新版本比本地版本要高,并且比历史版本高则弹出下载提示
					if(version_lastcode < versionCode && versionCode > code){
						Intent intent = new Intent(AppVersionService.this,VersionActivity.class);
						intent.putExtra("downloadUrl", downloadUrl);
						intent.putExtra("versionName",versionName);
						intent.putExtra("versionCode",versionCode);
						intent.putExtra("content", content);
						intent.putExtra("forcecode", forcecode);
						// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
						// Service context rather than an activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
			}
			// The service stops after the response is handled, whether or not a prompt was shown.
			AppVersionService.this.stopSelf();
		}
	};
	
	private HttpSend httpSend = null;
	private Map<String, Object> map = null;
	
	private String versionName = "";
	private int versionCode = 0;
	private String downloadUrl = "";
	private int code = 0;
	private int forcecode = 0;
	private SharedPreferences versionspf = null;

}
