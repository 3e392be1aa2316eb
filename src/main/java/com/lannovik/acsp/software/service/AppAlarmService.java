/*
 * Reminds the user to clock in or out when the server reports no sign-in records for a time range.
 * onCreate reads the account name, account id and display name from the "user" preferences once.
 * Each start reads a code and a start/end range from the intent extras, then queries sign-in
 * records for that range on a worker thread. handler_alarm receives the response on the main
 * thread, posts the reminder through PunchcardNotify unless a non-empty record list came back, and
 * then stops the service. The code field is shared by all three steps: its parity picks the
 * wording, and it doubles as notification id and PendingIntent request code.
 */
package com.lannovik.acsp.software.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.setting.MessageDetailsActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;

import java.util.List;
import java.util.Map;

/**
 * 系统打卡提醒服务
 */
public class AppAlarmService extends Service {

	private String accountId;
	private NotificationManager manager;
	private SharedPreferences userspf = null;
	private String account = "";
	private String userName = "";
	private Intent intent = null;
	private Bundle bundle = null;
	private PendingIntent pendingIntent = null;
	private Notification notification = null;
	private String tickerText = "打卡提醒通知";
	private String title = "上班打卡提醒";
	private String content = "请及时上班打卡";
	/**
	 * Even values mean an on-duty reminder and odd values an off-duty one; e.g. 3 gives the
	 * off-duty title.
	 */
	private int code = 0;
	/**
	 * start and end are placed into the query string exactly as received, without URL encoding.
	 */
	private String start = "";
	private String end = "";
	
	@Override
	public void onCreate() {
		super.onCreate();
		// These values are read only here, so preference changes made while the service is alive
		// are not seen until it is recreated.
		userspf = getSharedPreferences("user", Service.MODE_PRIVATE);
		account = userspf.getString("accountName", "");
		accountId = userspf.getString("accountId", "");
		userName = userspf.getString("userName", "");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try{
			// A null intent or a start with no extras makes getExtras return null and getInt
			// throw; this start is then dropped without a request. A missing "start" or "end" key
			// does not throw and yields the text "null" in the URL.
			bundle = intent.getExtras();
			code = bundle.getInt("code");
			start = bundle.getString("start");
			end = bundle.getString("end");
		}catch(Exception ex){
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// The request reads code, start and end from fields, so a second start before the response
		// arrives replaces the values used for the first.
		loadPunchNotify();
		return super.onStartCommand(intent, flags, startId);
	}
	
	// 加载打卡通知
	private void loadPunchNotify() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpSend httpSend = HttpSend.getInstance(AppAlarmService.this);
				String url = ASCPUtil.getSignInsUrl() + "?begin=" + start + "&end=" + end + "&accountId="	+ accountId;
				String result = httpSend.sendGetData(url);
				// result may be null, which the handler treats the same as having no records.
				Message msg = new Message();
				msg.obj = result;
				handler_alarm.sendMessage(msg);
			}
		}).start();
	}
	
	// 显示通知
	private void PunchcardNotify(){
		if(code % 2 == 0){
			title = "上班打卡提醒";
			// The display name is preferred; the account name is used when the display name is
			// blank.
			if(!AppUtil.isTrimempty(userName)){
				content = userName + "," + "快上班了,记得要打卡啊,亲";
			}else{
				content = account + "," + "快上班了,记得要打卡啊,亲";
			}
		}else{
			title = "下班打卡提醒";
			if(!AppUtil.isTrimempty(userName)){
				content = userName + "," + "下班了,不要忘记打卡啊,亲";
			}else{
				content = account + "," + "下班了,不要忘记打卡啊,亲";
			}
		}
		manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		String packageName = "com.lannovik.acsp.software";
		// 1 APP未启动;2 APP已启动
		boolean flag = AppUtil.isRunningApp(this, packageName);
		// The detail activity receives 1 if the app is not running and 2 if it is.
		int state = flag ? 2 : 1;
		intent = new Intent(this, MessageDetailsActivity.class);
		// 要传递的参数
		bundle = new Bundle();
		bundle.putInt("state", state);
		bundle.putString("title", title);
		bundle.putString("description", content);
		bundle.putLong("time", System.currentTimeMillis());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtras(bundle);
		// Using code as request code with FLAG_UPDATE_CURRENT means reminders with the same code
		// share one PendingIntent whose extras are replaced, while different codes keep separate
		// ones.
		pendingIntent = PendingIntent.getActivity(this, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 通知
		notification = new Notification();
		notification.icon = R.drawable.logo_48x48;
		// 在通知栏上点击此通知后自动清除此通知
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 状态栏显示的通知文本提示
		notification.tickerText = tickerText;
		// 震动
		notification.defaults = Notification.DEFAULT_VIBRATE;
		notification.setLatestEventInfo(AppAlarmService.this, title, content, pendingIntent);
		// 把Notification传递给NotificationManager
		manager.notify(code, notification);
	}
	
	// 打卡的 handler：没有打卡记录时显示通知
	Handler handler_alarm = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Every failure path (null response, unparsable JSON, non-OK code, unparsable data)
			// posts the reminder; only an OK response whose data is a non-empty list suppresses
			// it.
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						List<Map<String, Object>> listmap = JsonAnalyze.getInstance().getByJsonArray(data);
						if (listmap != null) {
							if (listmap.size() <= 0) {
								PunchcardNotify();
							}
						} else {
							PunchcardNotify();
						}
					} else {
						PunchcardNotify();
					}
				} else {
					PunchcardNotify();
				}
			} else {
				PunchcardNotify();
			}
			// The no-argument stopSelf stops the service after the first response even if other
			// starts are still waiting.
			AppAlarmService.this.stopSelf();
		}

	};
	
}
