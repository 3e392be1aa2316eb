/*
 * Lets the user change their login password: onClick checks the three entered fields in order,
 * changpwd posts the old and new password from a worker thread, and handler reads the reply on the
 * main thread. The oldpwd and newpwd fields are set by onClick and read by the worker thread, so
 * they must be filled before changpwd starts it. A success code clears the stored login data
 * through logout and returns to the login screen. The failure code calls refreshtoken, and any
 * other code shows the server's message.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.user.LoginActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ClearEditText;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener{

	private Button btn_changepwd_back,btn_change_loginpwd;
	private ClearEditText text_old_loginpwd,text_new_loginpwd,text_confirm_loginpwd;
	/**
	 * Filled from the text boxes on each submit click; the worker thread sends these values, not
	 * the live text boxes.
	 */
	private String oldpwd="",newpwd="",confirmpwd="";
	private Activity mactivity;
	/**
	 * Held so handler can close the progress dialog opened by changpwd; set back to null once
	 * dismissed.
	 */
	private Dialog dialog=null;
	private HttpSend httpSend=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepwd);
		mactivity=this;
		init();
		
	}
	
	private void init(){
		btn_changepwd_back=(Button)findViewById(R.id.btn_changepwd_back);
		text_old_loginpwd=(ClearEditText)findViewById(R.id.text_old_loginpwd);
		text_new_loginpwd=(ClearEditText)findViewById(R.id.text_new_loginpwd);
		text_confirm_loginpwd=(ClearEditText)findViewById(R.id.text_confirm_loginpwd);
		btn_change_loginpwd=(Button)findViewById(R.id.btn_change_loginpwd);
		btn_changepwd_back.setOnClickListener(this);
		btn_change_loginpwd.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_changepwd_back:
				this.finish();
				break;
			// Checks run in order old, new, confirm, match, network; only the first failing check
			// shows a toast, and the request is sent only when all pass.
			case R.id.btn_change_loginpwd:
				// The values are trimmed here, so input of only spaces counts as empty in the
				// checks below.
				oldpwd=text_old_loginpwd.getText().toString().trim();
				newpwd=text_new_loginpwd.getText().toString().trim();
				confirmpwd=text_confirm_loginpwd.getText().toString().trim();
				if(!AppUtil.isTrimempty(oldpwd)){
					if(!AppUtil.isTrimempty(newpwd)){
						if(!AppUtil.isTrimempty(confirmpwd)){
							// The old password is never compared with the new one, so resubmitting
							// the same password still sends a request.
							if(newpwd.equals(confirmpwd)){
								if(AppUtil.isNetworkAvailable(mactivity)){
									changpwd();
								}else{
									AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
								}
							}else{
								AppUtil.showToast(mactivity, "新密码与确认密码不一致");
							}
						}else{
							AppUtil.showToast(mactivity, "确认密码不能为空");
						}
					}else{
						AppUtil.showToast(mactivity, "新密码不能为空");
					}
				}else{
					AppUtil.showToast(mactivity, "旧密码不能为空");
				}
				break;
		}
	}
	
	/**
	 * Shows a progress dialog, then does the blocking HTTP post off the UI thread and passes the
	 * raw reply string, which may be null, to handler in msg.obj.
	 */
	private void changpwd(){
		dialog=CustomProgressDialog.createDialog(mactivity, "正在加载...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpSend=HttpSend.getInstance(mactivity);
				List<NameValuePair> list=new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("orgPwd", oldpwd));
				list.add(new BasicNameValuePair("newPwd", newpwd));
				String result=httpSend.sendPostData(ASCPUtil.getModifyPwdUrl(), list);
				Message msg=new Message();
				msg.obj=result;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Built as a field while the activity is created on the main thread, so handleMessage runs
	 * there and may touch views and dialogs.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result=(String)msg.obj;
			System.out.println("result="+result);
			// The dialog is closed before the reply is parsed, so it goes away for every outcome,
			// including a null reply.
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
			if(result!=null){
				Map<String, Object> map=JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map!=null){
					String code=map.get("code").toString();
					System.out.println("code="+code);
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						AppUtil.showToast(mactivity, "恭喜你,修改密码成功,请重新登录");
						logout();
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						refreshtoken();
					}else{
						String message=map.get("message").toString();
						AppUtil.showToast(mactivity, message);
					}
				}
			}else{
				AppUtil.showToast(mactivity, "修改用户密码失败");
			}
		}
	};
	
	/**
	 * Blanks the stored token values in the "oauth" preferences and the account id in "user", then
	 * opens LoginActivity and closes this screen.
	 */
	public void logout(){
		SharedPreferences spf=getSharedPreferences("oauth", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor=spf.edit();
		editor.putString("access_token", "");
		editor.putString("token_type", "");
		editor.putInt("bearer", 0);
		editor.putString("refresh_token", "");
		// commit writes synchronously, so the cleared values are saved before the login screen
		// starts.
		editor.commit();
		
		SharedPreferences userspf=getSharedPreferences("user", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor1=userspf.edit();
		editor1.putString("accountId","");
		editor1.commit();
		Intent intent=new Intent(this,LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
}
