/*
 * Shows the saved account's messages. On creation it fills the list from the local message
 * database, then starts a pull-down refresh for page 1 from the server. Header and footer refresh
 * each wait 500 ms, check the network, set the page and call loadData. loadData fetches that page
 * on a background thread and passes the response and the requested page to the handler on the main
 * thread. The handler parses the response: page 1 replaces the shown list and the stored messages,
 * and later pages are appended. Back opens MainActivity when state is 1 and otherwise just closes.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.adapter.MessageListAdapter;
import com.lannovik.acsp.software.db.MessageDBHelper;
import com.lannovik.acsp.software.model.Messages;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心页面
 *
 *
 */

public class MessageListActivity extends BaseActivity implements View.OnClickListener, ListViewRefresh.OnHeaderRefreshListener, ListViewRefresh.OnFooterRefreshListener {
	private Button btn_messagelist_back;
	private TextView text_messagelist_message;
	private ListViewRefresh listview;
	private SharedPreferences userspf = null;
	private String account = null;
	private String accountId = null;
	private Activity mactivity;
	private MessageListAdapter adapter = null;
	private MessageDBHelper db = null;
	/**
	 * Read from the "state" intent extra, and 1 makes back open MainActivity.
	 */
	private int state = 1;
	/**
	 * Becomes true only when the last page came back full, and is copied to the list view.
	 */
	private boolean isloading = false;
	private HttpSend httpSend = null;
	private List<Map<String, Object>> listmap = null;		
	/**
	 * The list the adapter shows, built first from the database and then from server pages.
	 */
	public List<Map<String, Object>> listmap_message = null;	
	/**
	 * One-based page number; the footer refresh raises it and a failed response lowers it again.
	 */
	private int page = 1;
	/**
	 * Page size; a page of exactly this many rows is taken to mean more may follow.
	 */
	private int rows = 50;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagelist);
		mactivity = this;
		init();
		// Must run after init because it sets an adapter on listview, and it creates db, which a
		// page-1 response needs.
		dbshow();
		listview.onHeaderRefresh();
	}

	private void init() {
		Intent intent = getIntent();
		state = intent.getExtras().getInt("state");
		userspf = getSharedPreferences("user", Context.MODE_PRIVATE);
		account = userspf.getString("accountName", "");
		accountId = userspf.getString("accountId", "");
		text_messagelist_message = (TextView) findViewById(R.id.text_messagelist_message);
		btn_messagelist_back = (Button) findViewById(R.id.btn_messagelist_back);
		listview = (ListViewRefresh) findViewById(R.id.list_notification);
		listview.setonHeaderRefreshListener(this);
		listview.setonFooterRefreshListener(this);
		btn_messagelist_back.setOnClickListener(this);
		// Starts empty and is replaced by dbshow with the stored messages.
		adapter = new MessageListAdapter(mactivity, new ArrayList<Map<String,Object>>());
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_messagelist_back:
			if (state == 1) {
				Intent intent1 = new Intent(this, MainActivity.class);
				startActivity(intent1);
				this.finish();
			} else {
				finish();
			}
			break;

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (state == 1) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				this.finish();
			} else {
				finish();
			}
			return true;
		}
		// Only back is consumed here; every other key goes to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onHeaderRefresh() {
		// After the delay, a missing network stops the refresh indicator and shows a toast without
		// sending a request.
		listview.postDelayed(new Runnable(){
			public void run() {
				if (AppUtil.isNetworkAvailable(mactivity)) {
					// Resetting to 1 makes the handler replace the list and the stored messages.
					page = 1;
					loadData();
				} else {
					listview.onHeaderRefreshComplete();
					AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
				}
		 	}
		},500);
		
	}

	@Override
	public void onFooterRefresh() {
		listview.postDelayed(new Runnable(){
			public void run() {
				if (AppUtil.isNetworkAvailable(mactivity)) {
					// Raised before the request; the handler lowers it again on a null result or a
					// fail code.
					page++;
					loadData();
				} else {
					listview.onFooterRefreshComplete();
					AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
				}
		 	}
		},500);
		
	}
	private void loadData() {
		// Captured so the response is tagged with the page it asked for, even if page changes
		// before the reply.
		final int reqPage = page;
		new Thread(new Runnable() {
			public void run() {
				// page is taken when the thread is started; rows is read when it runs.
				String url = ASCPUtil.getPushMsg() + "?accountId=" + accountId +"&page="+ reqPage+"&rows="+rows;
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				// Carries the requested page to the handler, which uses it to choose between
				// replacing and appending.
				msg.arg1 = reqPage;
				handler.sendMessage(msg);

			}
		}).start();
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can update
	 * views.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isloading =false;
			int reqPage = msg.arg1;
			// Both indicators are stopped because the message does not record which refresh
			// started it.
			listview.onHeaderRefreshComplete();
			listview.onFooterRefreshComplete();
			String result = (String) msg.obj;
			// A null result keeps a non-empty list. Only an empty one gets the empty text and a
			// blank adapter. A failed page is asked for again by the next footer refresh.
			if (result == null) {
				if (page > 1) {
					page--;
				}
				if (listmap_message != null && listmap_message.size() > 0) {
					text_messagelist_message.setVisibility(View.GONE);
					
				} else {
					text_messagelist_message.setVisibility(View.VISIBLE);
					adapter = new MessageListAdapter(mactivity,new ArrayList<Map<String, Object>>());
					listview.setAdapter(adapter);
				}
			} else {
				Map<String, Object> map = null;
				map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null) {
					// Assumes a parsed response always has a "code" key; any code other than OK or
					// FAIL changes nothing else.
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						listmap = JsonAnalyze.getInstance().getByJsonArray(data);
						// On page 1 this account's stored messages are deleted and replaced by the
						// new page. Later pages are only shown and not stored.
						if(reqPage==1){//下拉
							listmap_message = new ArrayList<Map<String,Object>>();
							db.delete(accountId);
							db.insertMessage(listmap);
						}
						
						if(listmap!=null){//判断是否加载更多
							if(listmap.size()==0){
								isloading = false;
							}else if(listmap.size()==rows){
								isloading = true;
								for(int i=0;i<listmap.size();i++){//上拉不在更新数据库
									listmap_message.add(listmap.get(i));
								}
							}else{
								isloading = false;
								for(int i=0;i<listmap.size();i++){//上拉不在更新数据库
									listmap_message.add(listmap.get(i));
								}
							}
							listview.isloading = isloading;
							if (listmap_message != null && listmap_message.size() > 0) {
								text_messagelist_message.setVisibility(View.GONE);
								
							} else {
								text_messagelist_message.setVisibility(View.VISIBLE);
							}
							// Page 1 gets a new adapter over the fresh list, while later pages
							// only notify the adapter already set.
							if(reqPage==1){
								adapter = new MessageListAdapter(mactivity,listmap_message);
								listview.setAdapter(adapter);
							}else if(reqPage>1){
								adapter.notifyDataSetChanged();
							}
						}
						
						
						
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// Steps page back so the same page is asked for again, then calls
						// refreshtoken.
						if (page > 1) {
							page--;
						}
						refreshtoken();
					}
				}	
			}
			
		};
	};
	/**
	 * Builds one map per stored message with id, account, time, status and type. Title,
	 * description and custom content are packed as a JSON string under "message".
	 */
	private void dbshow() {
		db = new MessageDBHelper(mactivity);
		List<Messages> listmessage = db.query(accountId);
		listmap_message = new ArrayList<Map<String, Object>>();
		for(int i=0;i<listmessage.size();i++){
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("id", listmessage.get(i).getMessageid());
			map.put("accountid",listmessage.get(i).getAccountid());
			map.put("createtime",listmessage.get(i).getCreatetime());
			map.put("msgstatus",listmessage.get(i).getMsgstatus());
			map.put("msgtype", listmessage.get(i).getMsgtype());
			JSONObject json = new JSONObject();
			try {
				json.put("custom_content", listmessage.get(i).getCustom_content());
				json.put("description", listmessage.get(i).getDescription());
				json.put("title", listmessage.get(i).getTitle());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			map.put("message", json.toString());
			listmap_message.add(map);
		}
		
		adapter = new MessageListAdapter(mactivity, listmap_message);
		listview.setAdapter(adapter);
	}
	
	
}
