/*
 * Punch-card progress dialog that starts a punch as soon as it is created, then shows one of three
 * panels: waiting, success or failure. init reads the account from the "user" preferences, wires
 * the buttons, starts the loading animation and calls punchcard on the PunchFragment given by
 * setFragment. setFragment must therefore be called before the dialog is shown. success and failed
 * switch panels and stop the animation, and the retry button returns to the waiting panel and
 * punches again. A beep plays on success through a SoundPool that onStop releases.
 */
package com.lannovik.acsp.software.punch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.util.SystemConstant;

import java.util.Calendar;

public class MyPunchcardDialog extends AlertDialog {
	private LinearLayout ll_wait, ll_success, ll_fail;
	private Button btn_punch_ok, btn_punch_locus, btn_punch_repunch,
			btn_punch_cancel;
	private TextView tv;
	private View loginLoading;
	Context context;
	
	
	private String accountId, accountName;
	private AnimationDrawable loadingAnimation;
	private SoundPool soundPool;

	private PunchFragment m_pf;
	String m_id;

	public MyPunchcardDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyPunchcardDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_punchcard_waiting);
		init();
	}

	/**
	 * Missing account values fall back to empty strings, and those are what the trace screen then
	 * receives.
	 */
	private SharedPreferences userspf = null;

	public void init() {
		userspf = context.getSharedPreferences("user", Context.MODE_PRIVATE);
		accountId = userspf.getString("accountId", "");
		accountName = userspf.getString("accountName", "");
		tv = (TextView) findViewById(R.id.punchcard_wait_tag);
		tv.setText("正在打卡");

		ll_wait = (LinearLayout) findViewById(R.id.ll_wait);
		ll_success = (LinearLayout) findViewById(R.id.ll_success);
		ll_fail = (LinearLayout) findViewById(R.id.ll_fail);
		ll_wait.setVisibility(View.VISIBLE);
		ll_success.setVisibility(View.GONE);
		ll_fail.setVisibility(View.GONE);
		btn_punch_ok = (Button) findViewById(R.id.btn_punch_ok);
		btn_punch_ok.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(android.view.View v) {
				// Lets the fragment react to the successful punch before the dialog closes.
				m_pf.gotoSuccess();
				dismiss();
			}
		});
		btn_punch_locus = (Button) findViewById(R.id.btn_punch_locus);
		btn_punch_locus
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(android.view.View v) {
						dismiss();
						// Opens the trace screen for today. Calendar.MONTH is zero-based, so
						// January (0) is sent as month 1.
						Calendar cal = Calendar.getInstance();
						Intent intent = new Intent(context,PunchCardLocusActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("accountId", accountId);
						bundle.putString("accountName", accountName);
						bundle.putInt("year", cal.get(Calendar.YEAR));
						bundle.putInt("month", cal.get(Calendar.MONTH)+1);
						bundle.putInt("type", 2);
						bundle.putInt("date", cal.get(Calendar.DAY_OF_MONTH));
						bundle.putInt("choosetab", 2);
						bundle.putBoolean("showflag", true);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				});
		btn_punch_repunch = (Button) findViewById(R.id.btn_punch_repunch);
		btn_punch_repunch
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(android.view.View v) {
						tv.setText("正在打卡");
						ll_wait.setVisibility(View.VISIBLE);
						ll_success.setVisibility(View.GONE);
						ll_fail.setVisibility(View.GONE);
						// Resets to the same waiting state init set up, so a later success or
						// failure can switch panels again.
						loadingAnimation.start();
						m_pf.punchcard();
					}
				});
		btn_punch_cancel = (Button) findViewById(R.id.btn_punch_cancel);
		btn_punch_cancel
				.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(android.view.View v) {
						dismiss();
					}
				});
		loginLoading = findViewById(R.id.login_loading);
		loadingAnimation = (AnimationDrawable) loginLoading.getBackground();
		loadingAnimation.start();
		m_pf.punchcard();
	}
	
	/**
	 * Has to be called before show, because onCreate runs init, which calls punchcard on this
	 * fragment straight away.
	 */
	public void setFragment(	PunchFragment pf){
		m_pf = pf;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	/**
	 * Uses tv and loadingAnimation, so it works only after onCreate has run init.
	 */
	public void success() {
		tv.setText("打卡成功");
		loadingAnimation.stop();
		ll_success.setVisibility(View.VISIBLE);
		ll_wait.setVisibility(View.GONE);
		ll_fail.setVisibility(View.GONE);
		
		//打卡成功提示音
		if (soundPool != null) {
			soundPool.release();
		}
		// Any pool left from an earlier success is released first. The new pool allows up to 10
		// streams and loads the beep, which plays only once loading completes: full volume on both
		// channels, no loop, normal speed.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.load(context,R.raw.beep, 1);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				soundPool.play(sampleId, 1, 1, 0, 0, 1);
			}
		});
	}

	public void failed(String code) {
		// code must not be null, and an empty code means no server reply. Each known code sets its
		// own message, and the FAIL code also starts a token refresh through
		// MainActivity.instance. Any other code leaves res empty, so the failure panel shows a
		// blank line.
		String res = "";
		if(code.equalsIgnoreCase("")){
			res = "无法连接服务器";
		}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
			res = "token协议失效,正在重新连接,请稍后重试";
			MainActivity.instance.refreshtoken();
		}else if (code.equalsIgnoreCase("0003")) {
			res = "请求错误";
		}else if (code.equalsIgnoreCase("0004")) {
			res = "当前用户端上传的设备绑定信息已经存在";
		}else if (code.equalsIgnoreCase("0005")) {
			res = "时间格式错误";
		}else if (code.equalsIgnoreCase("0006")) {
			res = "签到失败";
		}else if (code.equalsIgnoreCase("0007")) {
			res = "打卡地点不存在";
		}else if (code.equalsIgnoreCase("0008")) {
			res = "当天手机被占用";
		}
		
		
		tv.setText(res);
		loadingAnimation.stop();
		ll_fail.setVisibility(View.VISIBLE);
		ll_wait.setVisibility(View.GONE);
		ll_success.setVisibility(View.GONE);
	}
}
