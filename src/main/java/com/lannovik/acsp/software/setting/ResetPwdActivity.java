/*
 * Validates a new password typed twice and sends it to the server for the account named in the
 * launching intent. A click on the change button trims both fields, rejects blanks or a mismatch,
 * checks the network and calls resetpwd(). resetpwd() shows a progress dialog and posts accountId
 * and the password on a worker thread. The worker hands the raw reply to reset_handler, which
 * dismisses the dialog and acts on the response code. The fields newpwd, accountId and dialog are
 * shared by the click handler, the worker and reset_handler.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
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

/**
 * 重置密码
 */
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_resetpwd_back, btn_change_resetpwd;
	private ClearEditText text_new_resetpwd, text_confirm_resetpwd;
	private String newpwd = "";
	private String confirmpwd = "";
	private Activity mactivity;
	private Dialog dialog = null;
	private HttpSend httpSend = null;
	private String accountId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpwd);
		this.mactivity = this;
		init();
	}

	private void init() {
		Intent intent = this.getIntent();
		// Requires the launching intent to carry extras, because getExtras() is dereferenced
		// directly and starting this screen without any extras fails here.
		accountId = intent.getExtras().getString("accountId");
		btn_resetpwd_back = (Button) this.findViewById(R.id.btn_resetpwd_back);
		text_new_resetpwd = (ClearEditText) this.findViewById(R.id.text_new_resetpwd);
		text_confirm_resetpwd = (ClearEditText) this
				.findViewById(R.id.text_confirm_resetpwd);
		btn_change_resetpwd = (Button) this.findViewById(R.id.btn_change_resetpwd);

		btn_resetpwd_back.setOnClickListener(this);
		btn_change_resetpwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_resetpwd_back: {
			this.finish();
			break;
		}
		case R.id.btn_change_resetpwd: {
			// Both values are trimmed, so leading or trailing spaces never become part of the
			// password; "abc " and "abc" compare equal at the match check below.
			newpwd = text_new_resetpwd.getText().toString().trim();
			confirmpwd = text_confirm_resetpwd.getText().toString().trim();
			if (AppUtil.isTrimempty(newpwd)) {
				AppUtil.showToast(mactivity, "新密码不能为空");
				return;
			}
			if (AppUtil.isTrimempty(confirmpwd)) {
				AppUtil.showToast(mactivity, "确认密码不能为空");
				return;
			}
			if (newpwd.equals(confirmpwd)) {
				if (AppUtil.isNetworkAvailable(mactivity)) {
					this.resetpwd();
				} else {
					AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
				}
			} else {
				AppUtil.showToast(mactivity, "新密码与确认密码不一致");
			}
			break;
		}
		default: {
			break;
		}
		}
	}

	// 重置密码
	private void resetpwd() {
		dialog = CustomProgressDialog.createDialog(mactivity, "正在重置...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread and reads newpwd and accountId as the click handler
				// left them; the response string, which may be null, is only passed on through
				// reset_handler.
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				nameValuePair.add(new BasicNameValuePair("accountId", accountId));
				nameValuePair.add(new BasicNameValuePair("password", newpwd));
				String result = httpSend.sendPostData(ASCPUtil.getappAccountUpdateUrl(),
						nameValuePair);
				Message msg = new Message();
				msg.obj = result;
				reset_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the dialog and show toasts.
	 */
	private Handler reset_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			// The dialog is dismissed before any outcome is handled, so it never stays up after a
			// reply, including a null one.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (result == null) {
				AppUtil.showToast(mactivity, "重置用户密码失败");
			} else {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(
						result);
				// If the reply does not parse to a map, no toast is shown and the screen stays
				// open.
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(mactivity, "恭喜你,重置密码成功");
						ResetPwdActivity.this.finish();
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();
					} else {
						String message = map.get("message").toString();
						AppUtil.showToast(mactivity, message);
					}
				}

			}
		}
	};

}
