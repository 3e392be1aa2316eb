package com.lannovik.acsp.software.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.db.RemindDBHelper;
import com.lannovik.acsp.software.message.MessageFragment;
import com.lannovik.acsp.software.punch.PunchFragment;
import com.lannovik.acsp.software.setting.SettingFragment;
import com.lannovik.acsp.software.user.LoginActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.work.WorkFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set once in onCreate, so they reflect the display at activity creation.
	 */
	public static float density;
	public static int width;
	public static MainActivity instance = null;
	// 离开审批页面是否可见
	public static boolean bIsleaveVisible = false;
	// 加班申请页面是否可见
	public static boolean bIsAddtimeVisible = false;

	public LinearLayout mTablay1, mTablay2, mTablay3, mTablay4;
	public ImageView mTabiv1, mTabiv2, mTabiv3, mTabiv4, mTabmark;
	public TextView mTabtv1, mTabtv2, mTabtv3, mTabtv4;

	public FragmentManager fragmentManager = null;
	public FragmentTransaction transaction = null;
	public List<Fragment> fragments = null;
	public int currIndex = 0;

	public Fragment punchfragment, messagefragment, workfragment,
			settingfragment;

	private HttpSend httpSend = null;
	public SharedPreferences userspf, oauthspf, messagespf;
	public SharedPreferences wizardspf = null;

	private Activity mactivity = null;

	private LinearLayout layout_tab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		bIsleaveVisible = false;
		bIsAddtimeVisible = false;
		// 获取设备唯一ID号
		ResUtils.DEVICE_ID = getDeviceId_2();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		ResUtils.density = density;
		ResUtils.screenWidth = metric.widthPixels;
		ResUtils.screenHeight = metric.heightPixels;
		getWindow().setSoftInputMode(3);
		instance = this;
		mactivity = this;
		initFragment();
		// init must run before refreshtoken and loadFeeds. Their handlers use oauthspf, userspf,
		// db, accountId and mTabmark, which init assigns. wizardspf must also be set before
		// initPopu.
		init();
		refreshtoken();
		userloginRecord();
		loadFeeds();
		initPopu();
		if (savedInstanceState != null) {// 清除Fragment重叠的内容
			savedInstanceState.putParcelable("android:support:fragments", null);
		}
	}

	/**
	 * super is not called, so no activity or fragment state is written. A recreated activity
	 * rebuilds its tabs from initFragment.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存实例状态
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Recomputes the unread badge on each resume. A count of 0 or less hides it. The number is
		// drawn onto the green dot bitmap.
		int totalsize = db.queryAllUnread(accountId);
		if (totalsize > 0) {
			mTabmark.setVisibility(View.VISIBLE);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.greenorigin_flat);
			mTabmark.setImageBitmap(ResUtils.drawText(bmp,
					String.valueOf(totalsize)));
		} else {
			mTabmark.setVisibility(View.GONE);
		}

	}

	private void initFragment() {
		// The list order is punch 0, work 1, message 2, setting 3. It differs from the creation
		// order, and each show method's currIndex must match its position here.
		fragments = new ArrayList<Fragment>();
		punchfragment = new PunchFragment();
		messagefragment = new MessageFragment();
		workfragment = new WorkFragment();
		settingfragment = new SettingFragment();
		fragments.add(punchfragment);
		fragments.add(workfragment);
		fragments.add(messagefragment);
		fragments.add(settingfragment);

		fragmentManager = this.getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		// Only the punch tab is attached at start. The other tabs are added on their first show.
		transaction.add(R.id.layout_tab, punchfragment);
		transaction.commit();
	}

	private RemindDBHelper db = null;
	private String accountId = "";

	private void init() {
		db = new RemindDBHelper(this);
		userspf = getSharedPreferences("user", 0);
		oauthspf = getSharedPreferences("oauth", 0);
		messagespf = getSharedPreferences("message", 0);
		wizardspf = getSharedPreferences("wizard", 0);

		accountId = userspf.getString("accountId", "");

		// Push stays enabled unless the user has turned message state off.
		boolean message_state = messagespf.getBoolean("messagestate", true);
		if (message_state) {
			PushManager.startWork(this, 0, "YOUR_BAIDU_PUSH_API_KEY");
		} else {
			PushManager.stopWork(getApplicationContext());
		}

		boolean message_nosturb = messagespf.getBoolean("message_nosturb", true);
		// Default quiet period runs from 23:00 to 08:00.
		int starthour = messagespf.getInt("message_starthour", 23);
		int startminute = messagespf.getInt("message_startminute", 0);
		int endhour = messagespf.getInt("message_endhour", 8);
		int endminute = messagespf.getInt("message_endminute", 0);
		if (message_nosturb) {
			PushManager.setNoDisturbMode(getApplicationContext(), starthour,
					startminute, endhour, endminute);
		} else {
			// With do-not-disturb turned off, a one-minute window from 00:58 to 00:59 is set
			// rather than stopping the mode.
			PushManager.setNoDisturbMode(getApplicationContext(), 0, 58, 0, 59);
		}

		layout_tab = (LinearLayout) findViewById(R.id.layout_tab);
		mTablay1 = (LinearLayout) findViewById(R.id.ll_tab_punch);
		mTablay2 = (LinearLayout) findViewById(R.id.ll_tab_work);
		mTablay3 = (LinearLayout) findViewById(R.id.ll_tab_message);
		mTablay4 = (LinearLayout) findViewById(R.id.ll_tab_setting);
		mTabiv1 = (ImageView) findViewById(R.id.img_tab_punch);
		mTabiv2 = (ImageView) findViewById(R.id.img_tab_work);
		mTabiv3 = (ImageView) findViewById(R.id.img_tab_message);
		mTabiv4 = (ImageView) findViewById(R.id.img_tab_setting);
		mTabmark = (ImageView) findViewById(R.id.img_tab_mark);
		mTabtv1 = (TextView) findViewById(R.id.text_tab_punch);
		mTabtv2 = (TextView) findViewById(R.id.text_tab_work);
		mTabtv3 = (TextView) findViewById(R.id.text_tab_message);
		mTabtv4 = (TextView) findViewById(R.id.text_tab_setting);

		mTablay1.setOnClickListener(this);
		mTablay2.setOnClickListener(this);
		mTablay3.setOnClickListener(this);
		mTablay4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tab_punch:
			showPunch();
			break;
		case R.id.ll_tab_work:
			showWork();
			break;
		case R.id.ll_tab_message:
			showMessage();
			break;
		case R.id.ll_tab_setting:
			showSetting();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示打卡记录
	 */
	public void showPunch() {
		transaction = fragmentManager.beginTransaction();
		// Fragment lifecycle methods are called directly here. The outgoing tab gets onPause, and
		// an already-added target gets onStart.
		fragments.get(currIndex).onPause();
		// 如果fragment已存在，即启动过，则只显示
		if (punchfragment.isAdded() || punchfragment.isVisible()
				|| punchfragment.isRemoving()) {
			punchfragment.onStart();
		} else {
			transaction.add(R.id.layout_tab, punchfragment);
		}
		// Hide runs before show, so re-selecting the current tab leaves it visible.
		transaction.hide(fragments.get(currIndex));
		transaction.show(punchfragment);
		transaction.commit();
		// 改变tab图标
		mTabiv1.setImageDrawable(getResources().getDrawable(
				R.drawable.tab_punch_pressed));
		mTabiv2.setImageDrawable(getResources().getDrawable(
				R.drawable.tab_work_normal));
		mTabiv3.setImageDrawable(getResources().getDrawable(
				R.drawable.tab_message_normal));
		mTabiv4.setImageDrawable(getResources().getDrawable(
				R.drawable.tab_setting_normal));

		mTabtv1.setTextColor(getResources().getColor(R.color.tabblue));
		mTabtv2.setTextColor(getResources().getColor(R.color.white));
		mTabtv3.setTextColor(getResources().getColor(R.color.white));
		mTabtv4.setTextColor(getResources().getColor(R.color.white));

		// Must equal the punch fragment's index in fragments.
		currIndex = 0;
	}

	/**
	 * 显示我的工作
	 */
	public void showWork() {
		transaction = fragmentManager.beginTransaction();
		fragments.get(currIndex).onPause();
		// 如果fragment已存在，即启动过，则只显示
		if (workfragment.isAdded() || workfragment.isVisible()
				|| workfragment.isRemoving()) {
			workfragment.onStart();
		} else {
			transaction.add(R.id.layout_tab, workfragment);
		}
		transaction.hide(fragments.get(currIndex));
		transaction.show(workfragment);
		transaction.commit();
		// 改变tab图标
		mTabiv1.setImageDrawable(getResources().getDrawable(
				R.drawable.tab_punch_normal));
		mTabiv2.setImageDrawable(getResources().getDrawable(
				R.drawable.tab_work_pressed));
		mTabiv3.setImageDrawable(getResources().getDrawable(
				R.drawable.tab_message_normal));
		mTabiv4.setImageDrawable(getResources().getDrawable(
				R.drawable.tab_setting_normal));

		mTabtv1.setTextColor(getResources().getColor(R.color.white));
		mTabtv2.setTextColor(getResources().getColor(R.color.tabblue));
		mTabtv3.setTextColor(getResources().getColor(R.color.white));
		mTabtv4.setTextColor(getResources().getColor(R.color.white));

		currIndex = 1;
	}

	/**
	 * 显示消息
	 */
	public void showMessage() {
		transaction = fragmentManager.beginTransaction();
		fragments.get(currIndex).onPause();
		// 如果fragment已存在，即启动过，则只显示
		if (messagefragment.isAdded() || messagefragment.isVisible()
				|| messagefragment.isRemoving()) {
			messagefragment.onStart();
		} else {
			transaction.add(R.id.layout_tab, messagefragment);
		}
		transaction.hide(fragments.get(currIndex));
		transaction.show(messagefragment);
		transaction.commit();
		// 改变tab图标
		mTabiv1.setImageDrawable(getResources().getDrawable(
				R.drawable.tab_punch_normal));
		mTabiv2.setImageDrawable(getResources().getDrawable(
				R.drawable.tab_work_normal));
		mTabiv3.setImageDrawable(getResources().getDrawable(
				R.drawable.tab_message_pressed));
		mTabiv4.setImageDrawable(getResources().getDrawable(
				R.drawable.tab_setting_normal));

		mTabtv1.setTextColor(getResources().getColor(R.color.white));
		mTabtv2.setTextColor(getResources().getColor(R.color.white));
		mTabtv3.setTextColor(getResources().getColor(R.color.tabblue));
		mTabtv4.setTextColor(getResources().getColor(R.color.white));

		currIndex = 2;
	}

	/**
	 * 显示设置
	 */
	public void showSetting() {
		transaction = fragmentManager.beginTransaction();
		fragments.get(currIndex).onPause();
		// 如果fragment已存在，即启动过，则只显示
		if (settingfragment.isAdded() || settingfragment.isVisible()
				|| settingfragment.isRemoving()) {
			settingfragment.onStart();
		} else {
			transaction.add(R.id.layout_tab, settingfragment);
		}
		transaction.hide(fragments.get(currIndex));
		transaction.show(settingfragment);
		transaction.commit();
		// 改变tab图标
		mTabiv1.setImageDrawable(getResources().getDrawable(
				R.drawable.tab_punch_normal));
		mTabiv2.setImageDrawable(getResources().getDrawable(
				R.drawable.tab_work_normal));
		mTabiv3.setImageDrawable(getResources().getDrawable(
				R.drawable.tab_message_normal));
		mTabiv4.setImageDrawable(getResources().getDrawable(
				R.drawable.tab_setting_pressed));

		mTabtv1.setTextColor(getResources().getColor(R.color.white));
		mTabtv2.setTextColor(getResources().getColor(R.color.white));
		mTabtv3.setTextColor(getResources().getColor(R.color.white));
		mTabtv4.setTextColor(getResources().getColor(R.color.tabblue));

		currIndex = 3;
	}

	// AccessToken刷新线程
	@Override
	public void refreshtoken() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.refreshOAuthToken(ASCPUtil
						.getOAuthServiceUrl());
				Message msg = new Message();
				msg.obj = result;
				handler_refresh.sendMessage(msg);
			}
		}).start();
	}

	// accessTokenHandler
	Handler handler_refresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					// Expects the response to carry a code. On "0000", data must hold an
					// access_token.
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						Map<String, Object> map_data = JsonAnalyze
								.getInstance().getbyJsonObject(data);
						// 保存accessToken
						SharedPreferences.Editor editor = oauthspf.edit();
						editor.putString("access_token",
								map_data.get("access_token").toString());
						editor.commit();
					} else if (code.equals("0011")) { // 注册信息失效
						AppUtil.showToast(mactivity, "注册信息失效,请重新登录");
						Intent intent = new Intent(MainActivity.this,
								LoginActivity.class);
						SharedPreferences.Editor useredit = userspf.edit();
						useredit.putString("accountId", "");
						useredit.commit();
						startActivity(intent);
						finish();
					}
				}
			}
		}
	};

	/**
	 * The preferences are read on the calling thread and captured as finals for the worker.
	 * appType is sent as "3".
	 */
	public void userloginRecord() {
		SharedPreferences userspf = getSharedPreferences("user", 0);
		final String accountId = userspf.getString("accountId", "");
		final String userName = userspf.getString("userName", "");
		final String orgName = userspf.getString("comOrgName", "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.getuserLoginUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("accountId", accountId));
				list.add(new BasicNameValuePair("appType", "3"));
				list.add(new BasicNameValuePair("userName", userName));
				list.add(new BasicNameValuePair("orgName", orgName));
				// The post result is not read.
				httpSend.sendPostData(url, list);
			};
		}).start();
	}

	private void loadFeeds() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.getallFeedsMsgUrl();
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				feeds_handler.sendMessage(msg);
			};
		}).start();
	}

	/**
	 * Processes the feed list on the UI thread after loadFeeds posts it. A null or unparsable
	 * result is ignored.
	 */
	Handler feeds_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						List<Map<String, Object>> listmap = JsonAnalyze
								.getInstance().getByJsonArray(data);
						if (listmap != null) {
							List<Map<String, Object>> li = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < listmap.size(); i++) {
								// New (src, type) pairs for this account are queued for insert.
								// Already-stored pairs only get their unread count updated.
								if (!db.queryContactExist(
										accountId,
										listmap.get(i).get("src").toString(),
										listmap.get(i).get("type").toString())) {
									Map<String, Object> listItem = listmap
											.get(i);
									String flag = listItem.get("flag")
											.toString();
									String msgTime = "";
									String action = "";
									// If flag is not a JSON object, msgTime and action stay "".
									Map<String, Object> flagMap = JsonAnalyze
											.getInstance().getbyJsonObject(flag);
									if (flagMap != null) {
										msgTime = flagMap.get("msgTime")
												.toString();
										action = flagMap.get("action")
												.toString();
									}
									listItem.put("myaccountId", accountId);
									listItem.put("msgTime", msgTime);
									listItem.put("action", action);
									listItem.put("count", 0);
									li.add(listItem);
								} else {
									db.updateUnread(accountId,
											listmap.get(i).get("src")
													.toString(), listmap.get(i)
													.get("type").toString());
								}
							}
							// Inserts run before the purge below, so items just added can be
							// removed in the same pass.
							db.insertRemind(li);
							List<Map<String, Object>> list = db
									.queryRemindList(accountId);
							for (int i = 0; i < list.size(); i++) {
								String action = list.get(i).get("action")
										.toString();
								String src = list.get(i).get("src").toString();
								String type = list.get(i).get("type")
										.toString();
								// Action "4" removes both the item and the entry named by
								// splitdelsrc(src). Action "5" removes only the split entry, and
								// only for approval items.
								if (action.equals("4")) {
									db.delete(accountId, src, type);
									db.delete(accountId,
											AppUtil.splitdelsrc(src), type);
								} else if (action.equals("5")
										&& type.equals(SystemConstant.TYPE_APPROVAL)) {
									db.delete(accountId,
											AppUtil.splitdelsrc(src), type);
								}
							}
							int totalsize = db.queryAllUnread(accountId);
							if (totalsize > 0) {
								mTabmark.setVisibility(View.VISIBLE);
								Bitmap bmp = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.greenorigin_flat);
								mTabmark.setImageBitmap(ResUtils.drawText(bmp,
										String.valueOf(totalsize)));
							} else {
								mTabmark.setVisibility(View.GONE);
							}
							// The server-side delete is sent only after the local store has been
							// updated.
							delFees();
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();
					}
				}
			}
		}
	};

	private void delFees() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.getdeleteFeedsMsgUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				httpSend.sendPostData(url, list);
			};
		}).start();
	}

	long waitTime = 2000;
	long touchTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_BACK == keyCode) {
			long currentTime = System.currentTimeMillis();
			// Double-press exit: the first Back shows a toast and starts a 2000 ms window. For
			// example, a press at 10000 ms followed by one at 11500 ms exits, because 1500 < 2000.
			// A press at 12500 ms instead restarts the window.
			if ((currentTime - touchTime) >= waitTime) {
				AppUtil.showToast(mactivity, "再按一次退出");
				touchTime = currentTime;
			} else {
				ActivityManager.getInstance().exit();
			}
			// Back is always consumed here, so the default finish never runs.
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	private Dialog popu_dialog;

	public void initPopu() {
		// The overlay shows until the user taps it once. The tap stores punchmask = true, so later
		// launches skip it.
		boolean punchflag = wizardspf.getBoolean("punchmask", false);
		View view = LayoutInflater.from(mactivity).inflate(
				R.layout.cover_layout, null);
		ImageView iv_1 = (ImageView) view.findViewById(R.id.iv_cover_img_1);
		TextView tv_cover_text = (TextView) view
				.findViewById(R.id.tv_cover_text);
		popu_dialog = new Dialog(this);
		popu_dialog.getWindow().setLayout(mScreenWidth, mScreenHeight);
		popu_dialog.getWindow().getAttributes();
		popu_dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		popu_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popu_dialog.setContentView(view);
		popu_dialog.getWindow().setGravity(Gravity.TOP);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = popu_dialog.getWindow().getAttributes();
		// The dialog window is sized to the full default display.
		lp.width = display.getWidth();
		lp.height = display.getHeight();
		popu_dialog.getWindow().setAttributes(lp);

		iv_1.setVisibility(View.VISIBLE);
		tv_cover_text.setText("该打卡图标需要左右滑动到签到、签退图标上才可以进行打卡签到、签退");

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor edit = wizardspf.edit();
				edit.putBoolean("punchmask", true);
				edit.commit();
				popu_dialog.dismiss();
			}
		});
		popu_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		if (!punchflag) {
			popu_dialog.show();
		} else {
			popu_dialog.dismiss();
		}
	}

	/**
	 * 获取手机设备唯一标识
	 * 
	 * @return
	 */
	public String getDeviceId_2() {
		String DeviceId = "";
		TelephonyManager telephonemanage = (TelephonyManager) this.getWindow()
				.getContext().getSystemService(TELEPHONY_SERVICE);
		// If getDeviceId throws, or the telephony service is missing, the exception is swallowed
		// and the fallback ID below is used.
		try {
			DeviceId = telephonemanage.getDeviceId();
		} catch (Exception e) {

		}
		if (DeviceId == null || DeviceId.equalsIgnoreCase("")) {
				// Fallback ID built by string concatenation. The leading "" makes every later +
				// append text, and % binds tighter than +, so each field adds one digit: its
				// length mod 10. Thirteen fields give thirteen digits; for example, a BOARD of
				// length 12 contributes "2". The result is the same for any device with the same
				// build field lengths.
				DeviceId = ""
						+ Build.BOARD.length() % 10 + Build.BRAND.length()
						% 10 + Build.CPU_ABI.length() % 10
						+ Build.DEVICE.length() % 10 + Build.DISPLAY.length()
						% 10 + Build.HOST.length() % 10 + Build.ID.length()
						% 10 + Build.MANUFACTURER.length() % 10
						+ Build.MODEL.length() % 10 + Build.PRODUCT.length()
						% 10 + Build.TAGS.length() % 10 + Build.TYPE.length()
						% 10 + Build.USER.length() % 10;
		}
		return DeviceId;
	}

}
