/*
 * Runs a password-recovery screen with two modes chosen by a radio group: account plus
 * organization, or mobile number plus SMS code. onClick validates the input for the current mode,
 * then verifyUser, sendCode or verifyCode shows a progress dialog and posts form data on a
 * background thread. Each thread hands the raw response to its own Handler, which dismisses the
 * shared dialog, parses the JSON reply and either opens the next screen or shows a toast. A
 * successful code send starts codecountdown, whose timer ticks drive timeHandler to disable and
 * relabel the code button.
 */
package com.lannovik.acsp.software.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FindPwdActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_findpwd_back;
	private Button btn_findpwd;
	private Button btn_findpwd_code;
	private String account = "";
	private String organ = "";
	private String mobile = "";
	private String code = "";
	private EditText edit_findpwd_account;
	private EditText edit_findpwd_organ;
	private EditText edit_findpwd_mobile;
	private EditText edit_findpwd_code;
	private RelativeLayout rl_findpwd_code;
	private View view_findpwd_account;
	private View view_findpwd_organ;
	private View view_findpwd_phone;
	private View view_findpwd_code;
	private RadioGroup radio_findpwd_group;
	private RadioButton radio_findpwd_account;
	private RadioButton radio_findpwd_phone;
	/**
	 * Countdown seconds, decremented on the timer thread. code_handler resets it to 60 before each
	 * countdown, so the first tick shows 59.
	 */
	private int time = 59;
	/**
	 * 1 is account/organization mode and 2 is mobile/code mode. The radio listener sets it, and
	 * onClick reads it to decide which fields to validate.
	 */
	private int model = 1;
	/**
	 * A single progress dialog is shared by all three requests. Each handler dismisses and clears
	 * it, so only the most recently created dialog is tracked.
	 */
	private Dialog dialog = null;
	private HttpSend httpSend = null;
	private Activity mactivity = null;
	private SharedPreferences userspf = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd);
		mactivity = this;
		init();
	}
	
	private void init(){
		// Prefills account and organization from the private "user" preferences, falling back to
		// empty strings, and fills the mobile field from the device's own number.
		userspf = getSharedPreferences("user",MODE_PRIVATE);
		account = userspf.getString("accountName", "");
		organ = userspf.getString("unitname", "");
		btn_findpwd_back = (Button) findViewById(R.id.btn_findpwd_back);
		edit_findpwd_account = (EditText) findViewById(R.id.edit_findpwd_account);
		edit_findpwd_organ = (EditText) findViewById(R.id.edit_findpwd_organ);
		edit_findpwd_mobile = (EditText) findViewById(R.id.edit_findpwd_mobile);
		edit_findpwd_code = (EditText) findViewById(R.id.edit_findpwd_code);
		rl_findpwd_code = (RelativeLayout) findViewById(R.id.rl_findpwd_code);
		view_findpwd_account = (View) findViewById(R.id.view_findpwd_account);
		view_findpwd_organ = (View) findViewById(R.id.view_findpwd_organ);
		view_findpwd_phone = (View) findViewById(R.id.view_findpwd_phone);
		view_findpwd_code = (View) findViewById(R.id.view_findpwd_code);
		radio_findpwd_group = (RadioGroup) this.findViewById(R.id.radio_findpwd_group);  
		radio_findpwd_account = (RadioButton) findViewById(R.id.radio_findpwd_account);
		radio_findpwd_phone = (RadioButton) findViewById(R.id.radio_findpwd_phone);
		btn_findpwd = (Button) findViewById(R.id.btn_findpwd);
		btn_findpwd_code = (Button) findViewById(R.id.btn_findpwd_code);
		btn_findpwd.setOnClickListener(this);
		btn_findpwd_back.setOnClickListener(this);
		btn_findpwd_code.setOnClickListener(this);
		edit_findpwd_account.setText(AppUtil.setValue(account));
		edit_findpwd_organ.setText(AppUtil.setValue(organ));
		edit_findpwd_mobile.setText(AppUtil.getLocalMobileNum(mactivity));
		// Switching mode toggles both the inputs and their matching divider views. Account mode
		// hides the mobile and code rows, and phone mode hides the account and organization rows.
		radio_findpwd_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (radio_findpwd_account.getId() == checkedId)
				{
					model = 1;
					edit_findpwd_account.setVisibility(View.VISIBLE);
					edit_findpwd_organ.setVisibility(View.VISIBLE);
					edit_findpwd_mobile.setVisibility(View.GONE);
					rl_findpwd_code.setVisibility(View.GONE);
					view_findpwd_account.setVisibility(View.VISIBLE);
					view_findpwd_organ.setVisibility(View.VISIBLE);
					view_findpwd_phone.setVisibility(View.GONE);
					view_findpwd_code.setVisibility(View.GONE);
				} else if (radio_findpwd_phone.getId() == checkedId)
				{
					model = 2;
					edit_findpwd_account.setVisibility(View.GONE);
					edit_findpwd_organ.setVisibility(View.GONE);
					edit_findpwd_mobile.setVisibility(View.VISIBLE);
					rl_findpwd_code.setVisibility(View.VISIBLE);
					view_findpwd_account.setVisibility(View.GONE);
					view_findpwd_organ.setVisibility(View.GONE);
					view_findpwd_phone.setVisibility(View.VISIBLE);
					view_findpwd_code.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_findpwd_back:
			finish();
			break;
		// Mobile is checked for emptiness before format, so an empty field gets its own toast
		// rather than a format error.
		case R.id.btn_findpwd_code:
			mobile = edit_findpwd_mobile.getText().toString().trim();
			if (!AppUtil.isTrimempty(mobile)) {
				if (AppUtil.isMobile(mobile)) {
					sendCode();
				} else {
					AppUtil.showToast(mactivity, "手机号格式不正确");
				}
			} else {
				AppUtil.showToast(mactivity, "手机号不能为空");
			}
			break;
		case R.id.btn_findpwd:
			// All four fields are read whatever the mode, but only those of the current model are
			// validated. They are stored in fields so the worker threads and handlers can use them
			// later.
			account = edit_findpwd_account.getText().toString().trim();
			organ = edit_findpwd_organ.getText().toString().trim();
			mobile = edit_findpwd_mobile.getText().toString().trim();
			code = edit_findpwd_code.getText().toString().trim();
			if (model == 1) {
				if (!AppUtil.isTrimempty(account)) {
					if (!AppUtil.isTrimempty(organ)) {
						verifyUser();
					} else {
						AppUtil.showToast(mactivity, "组织机构不能为空");
					}
				} else {
					AppUtil.showToast(mactivity, "用户名不能为空");
				}
			} else if (model == 2) {
				// In phone mode the checks run in this order: mobile not empty, code not empty,
				// then mobile format. verifyCode is called only when all three pass.
				if (!AppUtil.isTrimempty(mobile)) {
					if (!AppUtil.isTrimempty(code)) {
						if (AppUtil.isMobile(mobile)) {
							verifyCode();
						} else {
							AppUtil.showToast(mactivity, "手机号格式不正确");
						}
					} else {
						AppUtil.showToast(mactivity, "验证码不能为空");
					}
				} else {
					AppUtil.showToast(mactivity, "手机号不能为空");
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created on the thread that builds the activity, so handleMessage runs there and may touch
	 * views and start activities. It receives the raw response posted by verifyUser.
	 */
	Handler verficate_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(dialog!= null){  
				dialog.dismiss();
				dialog = null;
			}
			String data = (String)msg.obj;
			// A null response and an unparseable one both show the same not-found toast. A parsed
			// reply with a non-OK code shows the server's own message instead.
			if(data!=null){
				Map<String, Object> object = JsonAnalyze.getInstance().getbyJsonObject(data);
				if (object!=null) {
					String code = object.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						// On success, the server's data field is taken as the mobile number and
						// passed, with the entered account and organization, to
						// FindPwdCodeActivity.
						String mobile= object.get("data").toString();
						AppUtil.showToast(mactivity, "恭喜你，用户验证通过");
						Intent intent = new Intent(mactivity, FindPwdCodeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("account", account);
						bundle.putString("organ", organ);
						bundle.putString("mobile", mobile);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						AppUtil.showToast(mactivity, object.get("message").toString());
					}
				} else {
					AppUtil.showToast(mactivity, "用户名或组织机构不存在");
				}
			}else{
				AppUtil.showToast(mactivity, "用户名或组织机构不存在");
			}
		}
	};
	
	private void verifyUser(){
		dialog = CustomProgressDialog.createDialog(mactivity, "正在验证...");
		dialog.show();
		// The POST runs off the calling thread. Its result, possibly null, goes back through
		// verficate_handler instead of touching the UI from this thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = ASCPUtil.getverifyUserUrl();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("accountName",account));
				params.add(new BasicNameValuePair("orgName",organ));
				httpSend = HttpSend.getInstance(mactivity);
				String data = httpSend.sendPostData(path, params);
				Message msg = new Message();
				msg.obj = data;
				verficate_handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Handles the send-code reply. On an OK code it shows the server's data text, resets time to
	 * 60 and starts the countdown; otherwise it reports failure with a toast.
	 */
	Handler code_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog!= null){  
				dialog.dismiss();
				dialog = null;
			}
			String data = (String) msg.obj;
			if (data != null) {
				Map<String, Object> object = JsonAnalyze.getInstance().getbyJsonObject(data);
				if (object != null) {
					String code = object.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String re = object.get("data").toString();
						AppUtil.showToast(mactivity, re);
						time = 60;
						codecountdown();
					} else {
						AppUtil.showToast(mactivity, object.get("message").toString());
					}
				} else {
					AppUtil.showToast(mactivity, "发送验证码失败");
				}
			} else {
				AppUtil.showToast(mactivity, "发送验证码失败");
			}
		}
	};
	
	/**
	 * Only reached after onClick has validated the mobile. The number sent is the value stored in
	 * the mobile field at that click.
	 */
	private void sendCode(){
		dialog = CustomProgressDialog.createDialog(mactivity, "正在发送...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = ASCPUtil.getCodeUrl();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mobile",mobile));
				// model is sent as the constant "2" in both sendCode and verifyCode, independent
				// of the activity's model field.
				params.add(new BasicNameValuePair("model","2"));
				httpSend = HttpSend.getInstance(mactivity);
				String data = httpSend.sendPostData(path, params);
				Message msg = new Message();
				msg.obj = data;
				code_handler.sendMessage(msg);
			}
		}).start();
	}
	
	Handler verifycode_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog!= null){  
				dialog.dismiss();
				dialog = null;
			}
			String data = (String) msg.obj;
			System.out.println("result="+data);
			if (data != null) {
				Map<String, Object> object = JsonAnalyze.getInstance().getbyJsonObject(data);
				if (object != null) {
					String code = object.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(mactivity, "恭喜你,验证码验证通过");
						String result = object.get("data").toString();
						// The data field is itself a JSON object carrying accountName and orgName.
						// If it doesn't parse, the success toast still appears but no screen
						// opens.
						Map<String, Object> object_ = JsonAnalyze.getInstance().getbyJsonObject(result);
						if (object_ != null) {
							Intent intent = new Intent(mactivity, FindPwdOkActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("account", object_.get("accountName").toString());
							bundle.putString("organ", object_.get("orgName").toString());
							// The handler's local code variable holds the response code and
							// shadows the field, so the entered verification code is read through
							// FindPwdActivity.this.
							bundle.putString("code", FindPwdActivity.this.code);
							bundle.putString("mobile", mobile);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					} else {
						AppUtil.showToast(mactivity, object.get("message").toString());
					}
				} else {
					AppUtil.showToast(mactivity, "验证码验证失败");
				}
			} else {
				AppUtil.showToast(mactivity, "验证码验证失败");
			}
		}
	};
	
	private void verifyCode(){
		dialog = CustomProgressDialog.createDialog(mactivity, "正在验证...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = ASCPUtil.getverifyCodeUrl();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mobile",mobile));
				params.add(new BasicNameValuePair("verifyCode",code));
				params.add(new BasicNameValuePair("model","2"));
				httpSend = HttpSend.getInstance(mactivity);
				String data = httpSend.sendPostData(path, params);
				Message msg = new Message();
				msg.obj = data;
				verifycode_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Receives the remaining seconds in msg.what. Any positive value disables the button and shows
	 * the countdown text; zero or less restores the enabled retry button and its normal
	 * background.
	 */
	Handler timeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int ti = msg.what;
			if(ti>0){
				btn_findpwd_code.setText(ti+"秒后重新获取");
				btn_findpwd_code.setEnabled(false);
				btn_findpwd_code.setBackgroundResource(R.drawable.img_code_disable);
			}else{
				btn_findpwd_code.setText("重新获取验证码");
				btn_findpwd_code.setEnabled(true);
				btn_findpwd_code.setBackgroundResource(R.drawable.btn_code);
			}
		}
	};
	 
	private void codecountdown(){
		// A daemon timer fires first after one second and then every second. Each tick decrements
		// time and posts it, so starting from 60 the button shows 59, 58 and so on down to 0.
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				time = time - 1;
				Message message = new Message();
				message.what = time;
				timeHandler.sendMessage(message);
				// The cancel comes after the message is posted, so the final 0 still reaches
				// timeHandler and re-enables the button. That happens on the 60th tick.
				if(time<=0){
					timer.cancel();
				}
			}
		}, 1000,1000);    
	}
}
