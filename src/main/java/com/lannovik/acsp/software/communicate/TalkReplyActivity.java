/*
 * Posts a reply to a topic, or to one user within it, from a small dialog-style screen, and on
 * success pushes the new reply into the lists of the screens that opened it. init reads the topic,
 * target and screen-position extras; the text watcher enables the send button only for non-blank
 * text; onClick checks the network and rejects expression input before sendTalk posts on a worker
 * thread. The handler receives the raw response on the UI thread, closes the progress dialog and,
 * on success, patches the open lists and closes this screen.
 */
package com.lannovik.acsp.software.communicate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.setting.MyPostActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend_Comm;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.apache.http.message.BasicNameValuePair;

/**
 * 回复对话框
 */
public class TalkReplyActivity extends BaseActivity implements View.OnClickListener {

	private EditText edit_reply_message;
	private Button btn_reply_send;

	private String message = "";
	private String postId = "";// 话题ID
	private String sendTo = "";// 回复对象ID
	private String sendToName = "";// 回复对象名称
	
	private int curr_state;//第几个标签页面
	private int parent_state;//父标签页面
	private int talkposition;//listview的position

	private Intent intent = null;
	private Dialog dialog = null;
	private HttpSend_Comm httpSend = null;
	private List<NameValuePair> list = null;
	
	private SharedPreferences userspf = null;
	private String accountId = "";
	private String userName = "";
	private Activity mactivity; 
	
	private List<Map<String, Object>> list_reply;

	/**
	 * Created with the activity, so it runs on the UI thread. A null result or the string "401"
	 * counts as failure and leaves the screen open for another try. Any other string is taken as
	 * the new reply's JSON.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (result == null) {
				AppUtil.showToast(mactivity, "回复失败");
			} else if (result.equals("401")) {
				AppUtil.showToast(mactivity, "回复失败");
				// Called only for "401", after the failure toast; the reply itself is not resent.
				refreshtoken();
			} else {
				AppUtil.showToast(mactivity, "恭喜你,回复成功");
				// Only when opened from tab 3 is the new reply appended to the open details
				// screen's list; errors from that screen's shared fields are swallowed so a
				// missing screen cannot stop finish().
				if (curr_state==3) {
					try {
						CommunicateDetailsActivity.instance.listmap.add(JsonAnalyze.getInstance().getbyJsonObject(result));
						CommunicateDetailsActivity.instance.adapter_reply.notifyDataSetChanged();
					} catch (Exception e) {
					}
					// A position of -1 means no topic row to patch.
					if (talkposition!=-1) {
						if (parent_state==1) {
							list_reply=CommunicateActivity.instance.listmap_comm;//话题回复
							// Only the row whose index equals talkposition changes. Its "replies"
							// value is a JSON array string that is parsed, extended and written
							// back as a string. Its "replyCnt" is parsed from text and stored back
							// as an Integer, so "4" becomes 5.
							for (int i = 0; i < list_reply.size(); i++) {
								if (i==talkposition) {
									String replylist=list_reply.get(i).get("replies").toString();
									List<Map<String, Object>> li=JsonAnalyze.getInstance().getByJsonArray(replylist);
									Map<String, Object> map=JsonAnalyze.getInstance().getbyJsonObject(result);
									if (map!=null) {
										li.add(map);
									}
									list_reply.get(i).put("replies", new JSONArray(li).toString());
									int n=Integer.parseInt(list_reply.get(i).get("replyCnt").toString());
									n=n+1;
									list_reply.get(i).put("replyCnt", n);
								}
							}
							try {
								CommunicateActivity.instance.listmap_comm=list_reply;
								CommunicateActivity.instance.adapter.notifyDataSetChanged();
							} catch (Exception e) {
							}
						}
						else {
							// Same row update as above, but on the post list that MyPostActivity
							// keeps when parent_state is not 1.
							list_reply=MyPostActivity.instance.listmap_comm;//话题回复
							for (int i = 0; i < list_reply.size(); i++) {
								if (i==talkposition) {
									String replylist=list_reply.get(i).get("replies").toString();
									List<Map<String, Object>> li=JsonAnalyze.getInstance().getByJsonArray(replylist);
									Map<String, Object> map=JsonAnalyze.getInstance().getbyJsonObject(result);
									if (map!=null) {
										li.add(map);
									}
									list_reply.get(i).put("replies", new JSONArray(li).toString());
									int n=Integer.parseInt(list_reply.get(i).get("replyCnt").toString());
									n=n+1;
									list_reply.get(i).put("replyCnt", n);
								}
							}
							try {
								MyPostActivity.instance.listmap_comm=list_reply;
								MyPostActivity.instance.adapter.notifyDataSetChanged();
							} catch (Exception e) {
							}
						}
					}
				}
				// Reached only on success, so every failure keeps the typed text for a retry.
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_dialog);
		mactivity = TalkReplyActivity.this;
		init();
	}

	private void init() {

		userspf = getSharedPreferences("user", MODE_PRIVATE);
		accountId = userspf.getString("accountId", "");
		userName = userspf.getString("accountName", "");
		
		intent = this.getIntent();
		Bundle bundle = intent.getExtras();

		// The extras bundle is read without a null check, so callers must always supply it. getInt
		// yields 0 for a missing position key, which is not the -1 sentinel.
		postId = bundle.getString("postId");
		sendTo = bundle.getString("sendTo");
		sendToName = bundle.getString("sendToName");
		
		curr_state=bundle.getInt("curr_state");
		parent_state=bundle.getInt("parent_state");
		talkposition=bundle.getInt("talkposition");

		btn_reply_send = (Button) findViewById(R.id.btn_reply_send);
		edit_reply_message = (EditText) findViewById(R.id.edit_reply_message);
		edit_reply_message.addTextChangedListener(mTextWatcher);

		btn_reply_send.setOnClickListener(this);
		// The "reply to" hint appears only when a target user is given; otherwise the reply goes
		// to the topic itself.
		if (!AppUtil.isTrimempty(sendTo)) {
			edit_reply_message.setHint("回复" + sendToName + ":");
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_reply_send:
			if (AppUtil.isNetworkAvailable(mactivity)) {
				// Re-reads the untrimmed text, so the content sent keeps its leading and trailing
				// spaces even though the watcher stored a trimmed copy.
				message = edit_reply_message.getText().toString();
				if (AppUtil.isExpression(message)) {
					AppUtil.showToast(mactivity, "不支持表情输入!");
					return;
				}
				sendTalk();
			} else {
				AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
			}
			break;
		}
	}
	TextWatcher mTextWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps the send button disabled, with the grey background, while the text is empty or
			// only whitespace.
			message = edit_reply_message.getText().toString().trim();
			if (AppUtil.isTrimempty(message)) {
				btn_reply_send.setEnabled(false);
				btn_reply_send.setBackgroundResource(R.drawable.btn_disabled);
			}else {
				btn_reply_send.setEnabled(true);
				btn_reply_send.setBackgroundResource(R.drawable.btn_blue);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * The dialog is stored in a field so the handler or onTouchEvent can dismiss it. The request
	 * runs off the UI thread, and its result string, possibly null, is passed back through the
	 * handler.
	 */
	private void sendTalk() {

		dialog = CustomProgressDialog.createDialog(mactivity, "正在加载...");
		dialog.show();

		new Thread(new Runnable() {

			@Override
			public void run() {

				String url = ASCPUtil.getUserInteractsUrl() + "/replies";

				list = new ArrayList<NameValuePair>();

				list.add(new BasicNameValuePair("postId", postId));
				list.add(new BasicNameValuePair("content", message));
				list.add(new BasicNameValuePair("sendTo", sendTo));

				httpSend = HttpSend_Comm.getInstance(mactivity);
				String result = httpSend.sendPostData(url, list);

				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);

			}
		}).start();
	}

	/**
	 * Any touch the activity receives itself, outside views that consume it, closes the screen and
	 * its dialog. A reply already sent still completes and reaches the handler.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		this.finish();
		return true;
	}
}
