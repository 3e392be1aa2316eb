/*
 * Drives the SMS verification step of password recovery. It shows a masked copy of the mobile
 * number passed in by the previous screen, asks the server to send a code to it, and checks the
 * code the user types. Each network call runs on its own thread and hands the raw JSON reply to a
 * Handler created with the activity, so parsing, toasts and view changes happen on the UI thread.
 * The shared dialog field holds whichever progress dialog is open, and the handler that receives
 * the reply dismisses it. A successful send starts a per-second countdown on the code button; a
 * successful check forwards account, organ, code and mobile to FindPwdOkActivity.
 */
package com.lannovik.acsp.software.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class FindPwdCodeActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_findpwdcode_back;
	private TextView text_findpwdcode_phone;
	private EditText edit_findpwdcode_code;
	private Button btn_findpwdcode_code;
	private Button btn_findpwdcode_ok;
	/**
	 * Seconds left before the code button can be used again; a successful send resets it, and the
	 * timer thread decrements it.
	 */
	private int time = 59;
	private Dialog dialog = null;
	private HttpSend httpSend = null;
	private Activity mactivity = null;
	/**
	 * The trimmed code typed by the user, captured on the OK click before verifyCode starts, so
	 * the request and the next screen use the same value.
	 */
	private String code = "";
	private String account = "";
	private String organ = "";
	private String mobile = "";
	@Override

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd_code);
		mactivity = FindPwdCodeActivity.this;
		init();
	}
	/**
	 * Expects the launching intent to carry extras; account, organ and mobile are not checked
	 * here, only shown or passed on.
	 */
	private void init(){
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		account = bundle.getString("account");
		organ = bundle.getString("organ");
		mobile = bundle.getString("mobile");
		btn_findpwdcode_back = (Button)findViewById(R.id.btn_findpwdcode_back);
		text_findpwdcode_phone = (TextView)findViewById(R.id.text_findpwdcode_phone);
		edit_findpwdcode_code = (EditText)findViewById(R.id.edit_findpwdcode_code);
		btn_findpwdcode_code = (Button)findViewById(R.id.btn_findpwdcode_code);
		btn_findpwdcode_ok = (Button)findViewById(R.id.btn_findpwdcode_ok);
		btn_findpwdcode_back.setOnClickListener(this);
		btn_findpwdcode_code.setOnClickListener(this);
		btn_findpwdcode_ok.setOnClickListener(this);
		text_findpwdcode_phone.setText(setMobile(mobile));
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_findpwdcode_back:
				this.finish();
				break;
			case R.id.btn_findpwdcode_code:
				sendCode();
				break;
			case R.id.btn_findpwdcode_ok:
				// An empty or whitespace-only entry is stopped locally and no request is made.
				code = edit_findpwdcode_code.getText().toString().trim();
				if(AppUtil.isTrimempty(code)){
					AppUtil.showToast(mactivity, "验证码不能为空");
				}else{
					verifyCode();
				}
				break;
		}
	}
	/**
	 * Posts the mobile number to the code URL off the UI thread; the reply, or null, goes to
	 * code_handler.
	 */
	private void sendCode(){
		dialog = CustomProgressDialog.createDialog(mactivity,"正在发送...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.getCodeUrl();
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("mobile", mobile));
				httpSend = HttpSend.getInstance(mactivity);
				String jsonString = httpSend.sendPostData(url, param);
				Message msg = new Message();
				msg.obj = jsonString;
				code_handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Runs on the UI thread. A null reply and an unparsable one give the same failure toast, while
	 * a parsed reply with a non-OK status shows the server's message.
	 */
	Handler code_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog!=null){
				dialog.dismiss();
				dialog = null;
			}
			String jsonString = (String)msg.obj;
			if(jsonString!=null){
				Map<String,Object> map = JsonAnalyze.getInstance().getbyJsonObject(jsonString);
				if(map!=null){
					// This local code is the response status and shadows the field holding the
					// typed code.
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data = map.get("data").toString();
						AppUtil.showToast(mactivity, data);
						// Starting at 60 makes the first tick, one second later, show 59.
						time = 60;
						codecountdown();
					}else{
						AppUtil.showToast(mactivity, map.get("message").toString());
					}
				}else{
					AppUtil.showToast(mactivity, "发送验证码失败");
				}
			}else{
				AppUtil.showToast(mactivity, "发送验证码失败");
			}
		}
	};
	private void verifyCode(){
		dialog = CustomProgressDialog.createDialog(mactivity,"正在验证...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.getverifyCodeUrl();
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("mobile", mobile));
				param.add(new BasicNameValuePair("verifyCode", code));
				httpSend = HttpSend.getInstance(mactivity);
				String jsonString = httpSend.sendPostData(url, param);
				Message msg = new Message();
				msg.obj = jsonString;
				verifycode_handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * On an OK status the typed code, with the other three values, goes to FindPwdOkActivity,
	 * which submits it with the new password; this screen is not finished.
	 */
	Handler verifycode_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog!=null){
				dialog.dismiss();
				dialog = null;
			}
			String jsonString = (String)msg.obj;
			if(jsonString!=null){
				Map<String,Object> map = JsonAnalyze.getInstance().getbyJsonObject(jsonString);
				if(map!=null){
					String res_code = map.get("code").toString();
					if(res_code.equals(SystemConstant.RESPONSE_CODE_OK)){
						map.get("data").toString();
						AppUtil.showToast(mactivity, "恭喜你,验证码验证通过");
						Intent intent = new Intent(mactivity, FindPwdOkActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("account", account);
						bundle.putString("organ", organ);
						bundle.putString("code", code);
						bundle.putString("mobile", mobile);
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						AppUtil.showToast(mactivity, map.get("message").toString());
					}
				}else{
					AppUtil.showToast(mactivity, "验证码验证失败");
				}
			}else{
				AppUtil.showToast(mactivity, "验证码验证失败");
			}
		}
	};
	/**
	 * Receives the remaining seconds in msg.what from the timer thread and updates the code button
	 * here on the UI thread, since views cannot be changed from the timer thread.
	 */
	Handler timeHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			// Zero or below ends the countdown and re-enables the button; any positive value keeps
			// it disabled with the count shown.
			if(what<=0){
				btn_findpwdcode_code.setText("重新获取验证码");
				btn_findpwdcode_code.setEnabled(true);
				btn_findpwdcode_code.setBackgroundResource(R.drawable.btn_code);
			}else{
				btn_findpwdcode_code.setText(what+"秒后重新获取");
				btn_findpwdcode_code.setEnabled(false);
				btn_findpwdcode_code.setBackgroundResource(R.drawable.img_code_disable);
			}
		};
	};
	private void codecountdown(){
		// A daemon timer, so its thread does not keep the process alive.
		Timer timer = new Timer(true);
		TimerTask task = new TimerTask(){
			public void run() {
				time = time-1;
				Message message = new Message();
                message.what = time;
                timeHandler.sendMessage(message);
                // The message for zero is sent before cancelling, so the handler sees the final
                // tick and re-enables the button; starting from 60, sixty ticks send 59 down to 0.
                if (time <= 0) {   
                    timer.cancel();   
                    return;   
                }   
			}
			
		};
		timer.schedule(task, 1000, 1000);
	}
	/**
	 * Masks the middle digits for display: "13800138000" gives "138*****000" (the first three
	 * characters, five stars, then everything from index 8). A value that isTrimempty rejects, or
	 * one of ten or fewer characters, gives an empty string.
	 */
	private String setMobile(String mobile){
		String str = "";
		if(!AppUtil.isTrimempty(mobile)){
			if(mobile.length()>10){
				str = mobile.substring(0, 3)+"*****"+mobile.substring(8);
			}
		}
		return str;
	}

}
