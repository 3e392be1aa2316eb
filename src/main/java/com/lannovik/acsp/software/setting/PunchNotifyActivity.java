/*
 * Settings screen for notifications: push on or off, a do-not-disturb window, daily punch-card
 * reminder alarms, and an attendance-reminder flag kept on the server. init reads the "message"
 * and "user" preferences into fields and sets the toggles; each toggle handler acts only when the
 * user pressed the button, so setChecked calls made by the code never write settings again. Punch
 * reminders become daily repeating broadcasts to MyAlarmBroadCast, one per time in worktime, with
 * request codes 0..n-1 recorded in SystemConstant.total_wakeup so that cancelAlarmManager can find
 * them. Network calls run on worker threads and pass the response string to Handlers on the main
 * thread, which update the views and preferences; init must run before getAccounts because those
 * handlers use the views and userspf that init sets.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.ant.liao.GifView;
import com.baidu.android.pushservice.PushManager;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.service.MyAlarmBroadCast;
import com.lannovik.acsp.software.user.LoginActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/***
 * 考勤消息提醒设置---页面
 * 
 */
public class PunchNotifyActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Button btn_notify_back;

	/** 消息推送开关 */
	private ToggleButton notify_swich;
	/** 勿扰模式开关 */
	private ToggleButton not_interrupt;
	/**考勤信息提醒*/
	private ToggleButton btn_atten_notify;
	/** 勿扰模式开始时间 */
	private TextView tv_punch_notify_starttime;
	/** 勿扰模式结束时间 */
	private TextView tv_punch_notify_endtime;

	/** 打卡提醒开关 */
	private ToggleButton btn_punch_card_notify;

	/**
	 * Reused by invokeTimerPOIService and cancelAlarmManager; they hold only the most recently
	 * built intent, not a record of every scheduled alarm.
	 */
	private Intent startIntent = null;
	private PendingIntent pendingIntent = null;
	/**
	 * Set at the end of init; both alarm methods depend on it.
	 */
	private AlarmManager am = null;

	private Activity mactivity;
	private SharedPreferences messagespf; // 软件消息设置

	/*** 软件消息状态 */
	private boolean message_state;
	/** 软件消息勿扰模式 */
	private boolean message_nosturb;
	/** 软件消息打卡状态 */
	private boolean message_punchstate;
	
	/**考勤提醒状态*/
	private boolean message_atten;
	
	/**
	 * Do-not-disturb window, mirrored in the "message" preferences; the defaults give 23:00 to
	 * 08:00.
	 */
	private int starthour;
	private int startminute;
	private int endhour;
	private int endminute;

	/**
	 * The "user" preferences hold worktime, the holiday flag, messageTipFlag and the account
	 * fields written by account_handler.
	 */
	private SharedPreferences userspf = null;;
	// 工作时间，时段以";"分隔，时刻以","分隔
	private String worktime;

	// 是否是节假日
	private boolean isholiday;

	/** 用于存放解析后的24小时制时间 **/
	private String[] strtime = null;

	/**
	 * Next alarm request code to hand out; reset to 0 on each scheduling pass, so codes always
	 * start at 0.
	 */
	public int requestcode = 0;

	/** 考勤信息提醒标记 */
	private String messageTipFlag;

	/**
	 * Loading animation, hidden once the account response arrives, whatever its content.
	 */
	private GifView gf;

	// dialog
	private Dialog dialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.punch_notify);

		mactivity = this;
		init();
		getAccounts();
	}

	/** 初始化 */
	public void init() {
		// Mode 0 is private mode; every missing switch defaults to on.
		messagespf = getSharedPreferences("message", 0);
		message_state = messagespf.getBoolean("messagestate", true);
		message_nosturb = messagespf.getBoolean("message_nosturb", true);
		message_punchstate = messagespf.getBoolean("message_punchstate", true);

		starthour = messagespf.getInt("message_starthour", 23);
		startminute = messagespf.getInt("message_startminute", 0);
		endhour = messagespf.getInt("message_endhour", 8);
		endminute = messagespf.getInt("message_endminute", 0);

		userspf = getSharedPreferences("user", 0);

		// With worktime "08:30,17:30;13:00,18:00", strtime becomes two period strings, each split
		// again on "," when alarms are scheduled.
		worktime = userspf.getString("worktime", "");
		isholiday = userspf.getBoolean("holiday", true);

		messageTipFlag = userspf.getString("messageTipFlag", "1");

		// If worktime is blank, strtime stays null and invokeTimerPOIService schedules nothing.
		if (AppUtil.isTrimempty(worktime) == true) {
		} else {
			strtime = AppUtil.strsplit(worktime, ";");
		}
		
		// Only the exact string "1" counts as enabled; any other value, including an empty one,
		// means off.
		if(messageTipFlag.equals("1")){
			message_atten=true;
		}else{
			message_atten=false;
		}
		
		btn_notify_back = (Button) findViewById(R.id.btn_notify_back);
		gf = (GifView) findViewById(R.id.img_frag_setting_loading);
		gf.setGifImage(R.drawable.img_loading);
		

		tv_punch_notify_starttime = (TextView) findViewById(R.id.tv_punch_notify_starttime);
		tv_punch_notify_endtime = (TextView) findViewById(R.id.tv_punch_notify_endtime);

		notify_swich = (ToggleButton) findViewById(R.id.notify_swich);
		not_interrupt = (ToggleButton) findViewById(R.id.not_interrupt);
		btn_punch_card_notify = (ToggleButton) findViewById(R.id.btn_punch_card_notify);
        btn_atten_notify=(ToggleButton) findViewById(R.id.btn_atten_notify);
		btn_notify_back.setOnClickListener(this);
		tv_punch_notify_starttime.setOnClickListener(this);
		tv_punch_notify_endtime.setOnClickListener(this);
		notify_swich.setOnCheckedChangeListener(this);
		not_interrupt.setOnCheckedChangeListener(this);
		btn_punch_card_notify.setOnCheckedChangeListener(this);
		btn_atten_notify.setOnCheckedChangeListener(this);

		// "%02d" pads each part, so 23 and 0 show as "23:00".
		tv_punch_notify_starttime
				.setText(new StringBuilder()
						.append(String.format("%02d", starthour)).append(":")
						.append(String.format("%02d", startminute)));
		tv_punch_notify_endtime
				.setText(new StringBuilder().append(String.format("%02d", endhour))
						.append(":").append(String.format("%02d", endminute)));

		// The listeners are already attached, so these calls do fire onCheckedChanged, but
		// isPressed is false, so nothing is saved or sent.
		notify_swich.setChecked(message_state);
		not_interrupt.setChecked(message_nosturb);
		btn_punch_card_notify.setChecked(message_punchstate);
		btn_atten_notify.setChecked(message_atten);

		am = (AlarmManager) getSystemService(ALARM_SERVICE); // 获取AlarmManager系统服务

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_notify_back:
			finish();
			break;
		case R.id.tv_punch_notify_starttime:
			/**
			 * 弹出时间选择框
			 */
			popuTimeDialog(1);
			break;
		case R.id.tv_punch_notify_endtime:
			/**
			 * 弹出时间选择框
			 */
			popuTimeDialog(2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Each case is guarded by isPressed so that only a user tap persists a change or calls
		// push, alarm or network code.
		switch (buttonView.getId()) {
		case R.id.notify_swich:
			if (buttonView.isPressed()) {
				SharedPreferences.Editor editor = messagespf.edit();
				editor.putBoolean("messagestate", isChecked);
				editor.commit();
				// The Baidu push service is resumed or stopped to match the stored switch.
				if (isChecked) {
					PushManager.resumeWork(getApplicationContext());

				} else {
					PushManager.stopWork(getApplicationContext());
				}
			}
			break;

		case R.id.not_interrupt:
			if (buttonView.isPressed()) {
				SharedPreferences.Editor editor = messagespf.edit();
				editor.putBoolean("message_nosturb", isChecked);
				editor.commit();
				// Turning the mode on applies the window currently held in the fields.
				if (isChecked) {
					PushManager.setNoDisturbMode(getApplicationContext(),
							starthour, startminute, endhour, endminute);
				} else {
					// 关闭勿扰模式时只保留一分钟的勿扰时段
					PushManager.setNoDisturbMode(getApplicationContext(), 0,
							58, 0, 59);
				}
			}
			break;

		case R.id.btn_punch_card_notify:
			// message_alarmservice is stored as 1 whenever the switch is on, even on a holiday
			// when alarms are cancelled rather than scheduled.
			if (buttonView.isPressed()) {
				SharedPreferences.Editor editor = messagespf.edit();
				editor.putBoolean("message_punchstate", isChecked);
				if (isChecked) {
					// On a holiday any existing reminder alarms are cancelled instead of
					// scheduling new ones.
					if (isholiday) {
						cancelAlarmManager(mactivity);
					} else {
						invokeTimerPOIService(mactivity);
					}
					editor.putInt("message_alarmservice", 1);
				} else {
					cancelAlarmManager(mactivity);
					editor.putInt("message_alarmservice", 0);
				}
				editor.commit();
			}
	
			break;
			
		case R.id.btn_atten_notify:
			// Nothing is saved here; the request asks for the opposite of the current flag, and
			// the flag changes only when feeds_handler sees a success code.
			if(buttonView.isPressed()){
				if(messageTipFlag.equals("1")){
					changeFeedsStatus("0");
				}else{
					changeFeedsStatus("1");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Dialog选择时间
	 * 
	 * @param state
	 *            1 开始时间 2结束时间
	 * */
	private void popuTimeDialog(final int state) {

		TimePickerDialog dialog;

		// state 1 edits the window start; any other value edits the end. Both pickers use 24-hour
		// mode.
		if (state == 1) {
			dialog = new TimePickerDialog(mactivity,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {

							// The picked time updates the field, label and preferences, then
							// re-applies the window to push only if the stored do-not-disturb
							// switch is on (default true).
							starthour = hourOfDay;
							startminute = minute;
							tv_punch_notify_starttime
									.setText(new StringBuilder()
											.append(String.format("%02d",
													starthour)).append(":")
											.append(String.format("%02d",
													startminute)));
							SharedPreferences.Editor editor = messagespf.edit();
							editor.putInt("message_starthour", starthour);
							editor.putInt("message_startminute", startminute);
							editor.commit();
							message_nosturb = messagespf.getBoolean("message_nosturb",
									true);
							if (message_nosturb == true) {
								PushManager.setNoDisturbMode(
										getApplicationContext(), starthour,
										startminute, endhour, endminute);
							}
						}
					}, starthour, startminute, true);
			dialog.setTitle("设置勿打扰模式开始时间");
			
		} else {

			dialog = new TimePickerDialog(mactivity,
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// Same steps as the start picker, with the new end time sent together
							// with the current start.
							endhour = hourOfDay;
							endminute = minute;
							tv_punch_notify_endtime
									.setText(new StringBuilder()
											.append(String.format("%02d",
													endhour)).append(":")
											.append(String.format("%02d",
													endminute)));
							SharedPreferences.Editor editor = messagespf.edit();
							editor.putInt("message_endhour", endhour);
							editor.putInt("message_endminute", endminute);
							editor.commit();

							message_nosturb = messagespf.getBoolean("message_nosturb",
									true);
							if (message_nosturb == true) {
								PushManager.setNoDisturbMode(
										getApplicationContext(), starthour,
										startminute, endhour, endminute);
							}
						}

					}, endhour, endminute, true);

			dialog.setTitle("设置勿打扰模式结束时间");
		}

		dialog.show();
	}

	/**
	 * 启动打卡request定时触发
	 * 
	 * @param context
	 */
	private void invokeTimerPOIService(Context context) {

		// Codes restart at 0, so rescheduling reuses and replaces the earlier alarms with the same
		// codes.
		requestcode = 0;

		if (strtime != null) {
			for (int i = 0; i < strtime.length; i++) {
				String[] str_work = AppUtil.strsplit(strtime[i], ",");
				if (str_work != null) {
					for (int j = 0; j < str_work.length; j++) {

						// Stores the code for this alarm before the increment; with two periods of
						// two times, codes are 0 to 3 and total_wakeup ends at 3.
						SystemConstant.total_wakeup = requestcode++;
						// 日期的控制
						Calendar cal = Calendar.getInstance();// 使用日历类
						// Each time is placed on today's date; Calendar.MONTH starts at 0, hence
						// the +1.
						int year = cal.get(Calendar.YEAR);// 得到年
						int month = cal.get(Calendar.MONTH) + 1;// 得到月
						int day = cal.get(Calendar.DAY_OF_MONTH);// 得到月中天数
						SimpleDateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						Date date = null;
						try {
							date = df.parse(year + "-" + month + "-" + day + " "
									+ str_work[j]);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// 拿到Date对应的Long
						long time;
						// j restarts in each period, so even positions are sign-in times and odd
						// ones are sign-out times. For "08:30,17:30", alarms are at 08:29 and at
						// 17:35.
						if (j % 2 == 0) {
							// 签到提前1分钟，签退延后5分钟
							time = date.getTime() - 1 * 60 * 1000;
						} else {
							time = date.getTime() + 5 * 60 * 1000;
						}
						try {
							startIntent = new Intent(mactivity,
									MyAlarmBroadCast.class);
							Bundle bundle = new Bundle();
							// The receiver gets the alarm's own code (requestcode - 1 after the
							// increment) and its trigger time.
							bundle.putInt("code", requestcode - 1);
							bundle.putLong("time", time);
							startIntent.putExtras(bundle);
							// FLAG_UPDATE_CURRENT keeps an existing PendingIntent for this code
							// and replaces its extras with the new ones.
							pendingIntent = PendingIntent.getBroadcast(
									mactivity, requestcode - 1, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						} catch (Exception e) {
						}
						// Any alarm already held under this code is cleared before the daily
						// repeat is set again.
						am.cancel(pendingIntent);
						am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pendingIntent);

					}
				}
			}
		} else {
		}
	}

	/**
	 * 取消循环唤醒。
	 * 
	 * @param context
	 */
	private void cancelAlarmManager(Context context) {

		// The inclusive bound covers codes 0 through the last one assigned. Intent matching
		// ignores extras, so a bare intent to the same receiver with the same code matches each
		// scheduled alarm.
		for (int i = 0; i <= SystemConstant.total_wakeup; i++) {
			try {
				startIntent = new Intent(mactivity, MyAlarmBroadCast.class);
				pendingIntent = PendingIntent.getBroadcast(mactivity, i,
						startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				am.cancel(pendingIntent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 修改考勤信息提醒状态
	 * @param status 1:开启   0 :关闭
	 */
	private void changeFeedsStatus(final String status) {
		// The dialog text depends on whether the reminder is being turned on ("1") or off.
		if (status.equals("1")) {
			dialog = CustomProgressDialog.createDialog(mactivity, "正在开启提醒...");
		} else {
			dialog = CustomProgressDialog.createDialog(mactivity, "正在关闭提醒...");
		}
		dialog.show();
		// The POST with feedsStatus runs off the main thread; the response, possibly null, goes to
		// feeds_handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpSend httpSend = HttpSend.getInstance(mactivity);
				String url_accounts = ASCPUtil.getchangeFeedsStatusUrl();
				System.out.println("url=" + url_accounts);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("feedsStatus", status));
				String response_get_accounts = httpSend.sendPostData(
						url_accounts, params);
				Message msg = new Message();
				msg.obj = response_get_accounts;
				feeds_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Runs on the main thread. It closes the progress dialog and clears the field so a later call
	 * starts from a fresh dialog.
	 */
	Handler feeds_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					// On success the local flag is flipped rather than read from the response,
					// then saved and shown. Each failure path resets the button to message_atten,
					// undoing the user's tap.
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(mactivity, "考勤提醒设置成功");
						if(messageTipFlag.equals("1")){
							messageTipFlag="0";
							message_atten=false;
						}else{
							messageTipFlag="1";
							message_atten=true;
						}
						btn_atten_notify.setChecked(message_atten);
						SharedPreferences.Editor edit = userspf.edit();
						edit.putString("messageTipFlag", messageTipFlag);
						edit.commit();
					}else{
						AppUtil.showToast(mactivity, "考勤提醒设置失败");
						btn_atten_notify.setChecked(message_atten);
					}
				} else {
					AppUtil.showToast(mactivity, "考勤提醒设置失败");
					btn_atten_notify.setChecked(message_atten);
				}
			} else {
				AppUtil.showToast(mactivity, "考勤提醒设置失败");
				btn_atten_notify.setChecked(message_atten);
			}
		}
	};

	/**
	 * 请求网络获取账户信息
	 * 
	 * */

	public void getAccounts() {
		// GET request for the current account on a worker thread; the result is handled by
		// account_handler.
		new Thread(new Runnable() {

			@Override
			public void run() {

				HttpSend httpSend = HttpSend.getInstance(mactivity);
				String url_accounts = ASCPUtil.getAccountUrl();
				String response_get_accounts = httpSend.sendGetData(url_accounts);
				Message msg = new Message();
				msg.obj = response_get_accounts;
				account_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * A null response or a null parsed map leaves the screen as it is. A code that is neither OK
	 * nor FAIL is ignored.
	 */
	public Handler account_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String result = (String) msg.obj;

			// 加载动画画面可消失
			gf.setVisibility(View.GONE);

			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {

						// The "data" value is itself JSON, so it is parsed again into map_data.
						String data = map.get("data").toString();
						Map<String, Object> map_data = JsonAnalyze.getInstance()
								.getbyJsonObject(data);
						// lockFlag (Optional): 0／1;0为账户可用1为锁定;
						// deleteFlag (Optional): 0／1; 0为账户未被删除,1为账户已被删除;
						int deleteFlag = 0;
						// Both flags start at 0, and a missing or non-numeric value leaves them at
						// 0, so such an account is treated as usable.
						int lockFlag = 0;
						try {
							deleteFlag = Integer.parseInt(map_data.get("deleteFlag")
									.toString());
							lockFlag = Integer.parseInt(map_data.get("lockFlag").toString());
						} catch (Exception e) {
						}
						// For a usable account, each field is copied into the "user" preferences.
						// Both "unitname" and "comOrgName" get the comOrgName value.
						if (deleteFlag == 0 && lockFlag == 0) {

							SharedPreferences.Editor edit = userspf.edit();
							edit.putString("accountId",
									AppUtil.toStr(map_data.get("accountId")));
							edit.putString("accountName",
									AppUtil.toStr(map_data.get("accountName")));
							edit.putString("cardId", AppUtil.toStr(map_data.get("cardId")));
							edit.putString("description",
									AppUtil.toStr(map_data.get("description")));
							edit.putString("email", AppUtil.toStr(map_data.get("email")));
							edit.putString("expires_in", AppUtil.toStr(map_data.get("expires_in")));
							edit.putString("loginName",
									AppUtil.toStr(map_data.get("loginName")));
							edit.putString("mobile", AppUtil.toStr(map_data.get("mobile")));
							edit.putString("type", AppUtil.toStr(map_data.get("type")));
							edit.putString("userName", AppUtil.toStr(map_data.get("userName")));
							edit.putString("orgName", AppUtil.toStr(map_data.get("orgName")));
							edit.putString("accountType", AppUtil.toStr(map_data.get("accountType")));
							edit.putString("deleteflag", AppUtil.toStr(map_data.get("deleteFlag")));
							edit.putString("bindflag", AppUtil.toStr(map_data.get("bindFlag")));
							edit.putString("imgPath", AppUtil.toStr(map_data.get("imgPath")));
							edit.putString("unitname", AppUtil.toStr(map_data.get("comOrgName")));

							edit.putString("lockflag", AppUtil.toStr(map_data.get("lockFlag")));
							edit.putString("usePhoneNo", AppUtil.toStr(map_data.get("usePhoneNo")));
							edit.putString("comOrgId", AppUtil.toStr(map_data.get("comOrgId")));
							edit.putString("comOrgName", AppUtil.toStr(map_data.get("comOrgName")));
							edit.putString("roleId", AppUtil.toStr(map_data.get("roleId")));
							edit.putString("roleName", AppUtil.toStr(map_data.get("roleName")));
							edit.putString("comWorkId", AppUtil.toStr(map_data.get("comWorkId")));
							edit.putString("comWorkName", AppUtil.toStr(map_data.get("comWorkName")));
							edit.putString("locations", AppUtil.toStr(map_data.get("locations")));
							edit.putString("locationNames",
									AppUtil.toStr(map_data.get("locationNames")));
							edit.putString("devices", AppUtil.toStr(map_data.get("devices")));
							edit.putString("deviceNames", AppUtil.toStr(map_data.get("deviceNames")));
							edit.putString("fpCount", AppUtil.toStr(map_data.get("fpCount")));
							edit.putString("messageTipFlag",
									AppUtil.toStr(map_data.get("messageTipFlag")));
							edit.commit();
							
							// The server value replaces the local flag and sets the toggle, so the
							// attendance switch follows the server after each load.
							messageTipFlag=AppUtil.toStr(map_data.get("messageTipFlag"));

							if(messageTipFlag.equals("1")){
								message_atten=true;
							}else{
								message_atten=false;
							}
							btn_atten_notify.setChecked(message_atten);
							
						} else {
							// deleteFlag is checked first, so an account both deleted and locked
							// shows only the first message.
							if (deleteFlag == 1) {
								AppUtil.showToast(mactivity, "该用户不存在");
							} else if (lockFlag == 1) {
								AppUtil.showToast(mactivity, "该用户被冻结");
							}
							// accountId is cleared before LoginActivity opens, and this screen is
							// finished so Back cannot return to it.
							SharedPreferences.Editor useredit = userspf.edit();
							useredit.putString("accountId", "");
							useredit.commit();

							Intent intent = new Intent(mactivity,
									LoginActivity.class);
							PunchNotifyActivity.this.startActivity(intent);
							PunchNotifyActivity.this.finish();
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						
						
						// A FAIL code calls refreshtoken, and the account is not requested again
						// from here.
						refreshtoken();
					}

				}
			}
		}
	};
}
