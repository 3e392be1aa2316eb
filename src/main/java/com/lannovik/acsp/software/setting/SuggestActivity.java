/*
 * Collects feedback text and posts it to the message-board URL, with the network call kept off the
 * UI thread. Tapping the confirm image trims the text and checks connectivity and emptiness, then
 * loadSuggest shows a progress dialog and starts a worker thread. The worker posts the text as the
 * "message" form field and passes the raw response to handler. handler runs on the UI thread,
 * closes the dialog, parses the JSON "code" and decides between success, a token refresh, or a
 * failure toast.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

/**
 * 意见反馈
 */
public class SuggestActivity extends BaseActivity implements OnClickListener {
	private Button btn_suggest_back;
	private ImageView img_suggest_ok;
	private EditText text_suggest_content;
	/**
	 * Set on the UI thread before the worker starts; Thread.start makes that value visible to the
	 * worker, which only reads it.
	 */
	private String content = "";
	private Activity mactivity = null;
	/**
	 * Created by loadSuggest and cleared by handler, so each response closes exactly the dialog
	 * its request opened.
	 */
	private Dialog dialog = null;
	private HttpSend httpSend = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggest);
		mactivity = this;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		btn_suggest_back = (Button) findViewById(R.id.btn_suggest_back);
		img_suggest_ok = (ImageView) findViewById(R.id.img_suggest_ok);
		text_suggest_content = (EditText) findViewById(R.id.text_suggest_content);
		btn_suggest_back.setOnClickListener(this);
		img_suggest_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_suggest_back:
			finish();
			break;
		case R.id.img_suggest_ok:
			// Trimmed first, so text made only of spaces counts as empty and is never sent.
			content = text_suggest_content.getText().toString().trim();
			if (AppUtil.isNetworkAvailable(mactivity)) {
				if (!AppUtil.isTrimempty(content)) {
					loadSuggest();
				} else {
					AppUtil.showToast(mactivity, "留言内容不能为空");
				}
			} else {
				AppUtil.showToast(mactivity,"网络连接异常，请先检查网络连接状态");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so the no-argument Handler
	 * delivers messages there and may safely touch views and dialogs.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
			String result=(String) msg.obj;
			// A null response, for example when the post fails, takes the same failure toast as an
			// unreadable or unknown reply.
			if(result != null){
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map!=null){
					String code = map.get("code").toString();
					// Example: code equal to RESPONSE_CODE_OK shows the success toast and closes
					// the screen; any other code keeps the screen open.
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(mactivity, "恭喜你,意见反馈成功");
						finish();
					} else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// The fail code shows no toast; it calls refreshtoken and leaves the typed
						// text in place.
						refreshtoken();	
					} else {
						AppUtil.showToast(mactivity, "意见反馈失败");
					}
				}else{
					AppUtil.showToast(mactivity, "意见反馈失败");
				}
			}else{
				AppUtil.showToast(mactivity, "意见反馈失败");
			}
		};
	};

	private void loadSuggest() {
		dialog=CustomProgressDialog.createDialog(mactivity, "正在反馈...");
		dialog.show();
		// The post runs on a new thread because network calls are not allowed on the UI thread;
		// the result comes back only through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.getMsgboardUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("message", content));
				String result = httpSend.sendPostData( url, params);
				Message msg=new Message();
				msg.obj=result;
				// msg.obj carries the response string, or null, which handler checks before
				// parsing.
				handler.sendMessage(msg);
			}
		}).start();
		
	}
}
