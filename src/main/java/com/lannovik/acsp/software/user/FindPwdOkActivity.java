/*
 * Final step of password recovery: it takes the account, organ, verified code and mobile passed
 * from the code screen, collects a new password twice, and posts all five values to the server.
 * The request runs on a worker thread, and pwd_handler handles its JSON reply on the UI thread,
 * closing the shared progress dialog. On success, account and organ are written to the "user"
 * preferences with an empty accountId, LoginActivity is started and this screen finishes; on
 * failure the user stays here with a toast.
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FindPwdOkActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_findpwdok_back;
	private EditText edit_findpwdok_pwd;
	private EditText edit_findpwdok_confirmpwd;
	private TextView text_findpwdok_accountname;
	private TextView text_findpwdok_orgname;
	private String account = "";
	private String organ = "";
	private String code = "";
	private String mobile = "";
	private String pwd = "";
	private String confirmpwd = "";
	private Button btn_findpwdok_ok;
	private Activity mactivity = null;
	private Dialog dialog = null;
	private HttpSend httpSend = null;
	/**
	 * Preferences file "user", private to the app; opened in init and written only after a
	 * successful reset.
	 */
	private SharedPreferences userspf = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd_ok);
		mactivity = FindPwdOkActivity.this;
		init();
	}
	/**
	 * Expects extras from FindPwdCodeActivity; account and organ are shown through
	 * AppUtil.setValue, while code and mobile are kept only for the request.
	 */
	private void init(){
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		account = bundle.getString("account");
		organ = bundle.getString("organ");
		code = bundle.getString("code");
		mobile = bundle.getString("mobile");
		userspf = this.getSharedPreferences("user", MODE_PRIVATE);
		btn_findpwdok_back = (Button)findViewById(R.id.btn_findpwdok_back);
		edit_findpwdok_pwd = (EditText)findViewById(R.id.edit_findpwdok_pwd);
		edit_findpwdok_confirmpwd = (EditText)findViewById(R.id.edit_findpwdok_confirmpwd);
		text_findpwdok_accountname = (TextView)findViewById(R.id.text_findpwdok_accountname);
		text_findpwdok_orgname = (TextView)findViewById(R.id.text_findpwdok_orgname);
		btn_findpwdok_ok = (Button)findViewById(R.id.btn_findpwdok_ok);
		btn_findpwdok_ok.setOnClickListener(this);
		btn_findpwdok_back.setOnClickListener(this);
		text_findpwdok_accountname.setText(AppUtil.setValue(account));
		text_findpwdok_orgname.setText(AppUtil.setValue(organ));
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_findpwdok_back:
				this.finish();
				break;
			case R.id.btn_findpwdok_ok:
				// Checks run in order and stop at the first failure: blank new password, blank
				// confirmation, then mismatch. The comparison uses trimmed values, so surrounding
				// spaces are dropped from the password sent.
				pwd = edit_findpwdok_pwd.getText().toString().trim();
				confirmpwd = edit_findpwdok_confirmpwd.getText().toString().trim();
				if(AppUtil.isTrimempty(pwd)){
					AppUtil.showToast(mactivity, "新密码不能为空");
				}else if(AppUtil.isTrimempty(confirmpwd)){
					AppUtil.showToast(mactivity, "确认密码不能为空");
				}else if(!pwd.equals(confirmpwd)){
					AppUtil.showToast(mactivity, "两次密码输入不一致");
				}else{
					findPwd();
				}
				break;
		}
	}
	/**
	 * The worker thread reads pwd after the click that called this has set it on the UI thread.
	 */
	private void findPwd(){
		dialog = CustomProgressDialog.createDialog(mactivity,"正在加载...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.getdoFindPassUrl();
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("accountName", account));
				param.add(new BasicNameValuePair("orgName", organ));
				param.add(new BasicNameValuePair("verifyCode", code));
				param.add(new BasicNameValuePair("password", pwd));
				param.add(new BasicNameValuePair("mobile", mobile));
				httpSend = HttpSend.getInstance(mactivity);
				String jsonString = httpSend.sendPostData(url, param);
				Message msg = new Message();
				msg.obj = jsonString;
				pwd_handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Handles the reply on the UI thread. Null and unparsable replies give the same toast, and a
	 * non-OK status shows the server's message.
	 */
	Handler pwd_handler = new Handler(){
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
					// Local response status, shadowing the field holding the verification code.
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						AppUtil.showToast(mactivity, "恭喜你,设置新密码成功,请重新登录");
						SharedPreferences.Editor editor = userspf.edit();
						editor.putString("accountName", account);
						editor.putString("unitname", organ);
						// Overwrites any saved accountId with an empty string while keeping the
						// account and unit names.
						editor.putString("accountId", "");
						editor.commit();
						Intent intent = new Intent(mactivity,LoginActivity.class);
						startActivity(intent);
						// Only this activity is finished here.
						mactivity.finish();
					}else{
						AppUtil.showToast(mactivity, map.get("message").toString());
					}
				}else{
					AppUtil.showToast(mactivity, "找回密码失败");
				}
			}else{
				AppUtil.showToast(mactivity, "找回密码失败");
			}
		}
	};
}
