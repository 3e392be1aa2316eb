/*
 * Posts a reply to a visit post and writes it into the list of the screen that opened this one.
 * The intent extras name the post, the recipient, the row index and a from code. The text watcher
 * enables the send button, the click checks the network and rejects text that AppUtil.isExpression
 * flags, and sendReply posts on a worker thread. reply_handler then appends the returned reply to
 * that row's replies JSON, refreshes the owning adapter through static instance fields, and closes
 * the screen.
 */
package com.lannovik.acsp.software.customer.visit;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class VisitReplyActivity extends BaseActivity implements View.OnClickListener{
	
	private Activity mactivity;
	private Button btn_reply_send;
	private EditText edit_reply_message;
	/**
	 * message holds the reply text; from says which screen's list gets the new reply: "2", "3" or
	 * anything else.
	 */
	private String message = "",from;
	private String postId = "";
	private String sendTo = "";
	private String sendToName = "";
	private Intent intent = null;
	private Dialog dialog = null;
	private HttpSend httpSend = null;
	private List<NameValuePair> list = null;
	private SharedPreferences userspf = null;
	private String accountId = "";
	private String userName = "";
	/**
	 * Index of the row in the caller's list whose replies get the new reply.
	 */
	private int talkposition;
	public List<Map<String,Object>> list_visit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.lannovik.acsp.software.R.layout.reply_dialog);
		mactivity = this;
		init();
	}

	private void init() {
		userspf = getSharedPreferences("user", Activity.MODE_PRIVATE);
		accountId = userspf.getString("accountId", "");
		userName = userspf.getString("accountName", "");
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		postId = bundle.getString("postId");
		sendTo = bundle.getString("sendTo");
		sendToName = bundle.getString("sendToName");
		// getInt yields 0 when the extra is absent, so the reply would then go to the first row.
		talkposition = bundle.getInt("talkposition");
		from = bundle.getString("from");
		btn_reply_send = (Button) findViewById(R.id.btn_reply_send);  
		edit_reply_message = (EditText) findViewById(R.id.edit_reply_message);
		edit_reply_message.addTextChangedListener(mTextWatcher);
		btn_reply_send.setOnClickListener(this);
		// The hint names the recipient only when a recipient id was passed. With a blank sendTo
		// the default hint stays, and sendTo is still posted as given.
		if (!AppUtil.isTrimempty(sendTo)) {
			edit_reply_message.setHint("回复"+sendToName+":");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reply_send:
			if (AppUtil.isNetworkAvailable(mactivity)) {
				// Re-read without trim, so the posted content keeps the leading and trailing
				// spaces that the watcher's trimmed copy dropped.
				message = edit_reply_message.getText().toString();
				if (!AppUtil.isExpression(message)) {
					sendReply();
				}else{
					AppUtil.showToast(mactivity, "不支持表情输入!");
				}
			}else{
				AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity itself, rather than one of its views, closes the
		// progress dialog and finishes the screen.
		if (dialog!=null) {
			dialog.dismiss();
			dialog = null;
		}
		finish();
		return true;
	}
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Blank or whitespace-only text disables the button and switches it to the disabled
			// background, so an empty reply cannot be sent.
			message = edit_reply_message.getText().toString().trim();
			if (AppUtil.isTrimempty(message)) {
				btn_reply_send.setEnabled(false);
				btn_reply_send.setBackgroundResource(R.drawable.btn_disabled);
			}else{
				btn_reply_send.setEnabled(true);
				btn_reply_send.setBackgroundResource(R.drawable.btn_blue);
			}
		}
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	private void sendReply(){
		// The dialog is kept in a field so that reply_handler or a touch can dismiss it.
		dialog = CustomProgressDialog.createDialog(mactivity,"正在发表...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.getpostReplyAddUrl();
				// Sends the form fields postid, content, sendto and author, the last taken from
				// the saved accountId.
				list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("postid",postId));
				list.add(new BasicNameValuePair("content",message));
				list.add(new BasicNameValuePair("sendto",sendTo));
				list.add(new BasicNameValuePair("author",accountId));
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendPostData(url, list);
				System.out.println("resu="+result);
				Message msg = new Message();
				msg.obj = result;
				reply_handler.sendMessage(msg);
			}
		}).start();
	}
	
	Handler reply_handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			// Closing the dialog before checking the result means it goes away on success and on
			// every failure path.
			if (dialog!=null){
				dialog.dismiss();
				dialog = null;
			}
			if (result!=null) {
				Map<String, Object> resultmap = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (resultmap!=null) {
					String code = resultmap.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = resultmap.get("data").toString();
						// from picks the list to update: "2" is VisitDetailsActivity's, "3" is the
						// VisitListFragment inside CompanyDetailAndVisitListActivity, and anything
						// else is CustomerVisitActivity's detail list fragment. All are reached
						// through static instance fields, so that screen must still exist.
						if (from.equalsIgnoreCase("2")) {
							 list_visit = VisitDetailsActivity.instance.listmap_visit;
						}else if(from.equalsIgnoreCase("3")){
							 list_visit = ((VisitListFragment)CompanyDetailAndVisitListActivity.instance.visitlistfragment).listmap_visit;
						}else{
							 list_visit = CustomerVisitActivity.instance.detail_ListFragment.listmap_visit;
						}
						// Only the row at talkposition changes, and an index past the end changes
						// nothing. Its replies string is parsed, the returned reply object is
						// appended, and the list is written back as a JSON array string, so two
						// stored replies become three.
						for (int i = 0; i < list_visit.size(); i++) {
							if (i==talkposition) {
								String replylist = list_visit.get(i).get("replies").toString();
								List<Map<String, Object>> li = JsonAnalyze.getInstance().getByJsonArray(replylist);
								Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(data);
								// If the returned data does not parse to an object, the existing
								// replies are written back unchanged.
								if (map!=null) {
									li.add(map);
								}
									JSONArray jsonArray = new JSONArray(); 
									for(int j=0;j<li.size();j++){
									JSONObject json =new JSONObject(li.get(j));
									jsonArray.put(json); 
								}
								list_visit.get(i).put("replies", jsonArray.toString());
							}
						}
						// The owning adapter is notified so the row shows the new reply before
						// this screen finishes.
						if (from.equalsIgnoreCase("2")) {
							    VisitDetailsActivity.instance.listmap_visit = list_visit;
								VisitDetailsActivity.instance.adapter.notifyDataSetChanged();
						}else if(from.equalsIgnoreCase("3")){
							((VisitListFragment)CompanyDetailAndVisitListActivity.instance.visitlistfragment).listmap_visit = list_visit;
							((VisitListFragment)CompanyDetailAndVisitListActivity.instance.visitlistfragment).adapter.notifyDataSetChanged();
						}else{
							CustomerVisitActivity.instance.detail_ListFragment.listmap_visit = list_visit;
							CustomerVisitActivity.instance.detail_ListFragment.adapter.notifyDataSetChanged();

						}
						AppUtil.showToast(mactivity, "恭喜你,回复成功");
						finish();
					}else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// The failure code runs the inherited refreshtoken with no toast, and the
						// screen stays open.
						refreshtoken();
					}else{
						// Any other code, an unparsable response or a null result shows the same
						// failure toast and leaves the typed text in place for another try.
						AppUtil.showToast(mactivity, "发表评论失败");
					}
				}else{
					AppUtil.showToast(mactivity, "发表评论失败");
				}
			}else{
				AppUtil.showToast(mactivity, "发表评论失败");
			}
		}
	};
}
