/*
 * Shows the logged-in account's reminder messages in a pull-to-refresh list that is backed by a
 * local database. A header pull waits 500 ms and then fetches all feeds on a worker thread.
 * message_handler receives the result on the main thread: it stores unseen entries, calls
 * updateUnread for known ones, prunes rows by their action, rebinds the adapter and then posts to
 * the delete-feeds URL. del_handler ends the refresh animation once that post returns. init sets
 * accountId and db, which all later steps share, and onResume only re-notifies the adapter.
 */
package com.lannovik.acsp.software.message;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.adapter.MessageAdapter;
import com.lannovik.acsp.software.db.RemindDBHelper;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class MessageFragment extends Fragment implements ListViewHeaderRefresh.OnHeaderRefreshListener{

	/**
	 * Set in onCreateView and cleared in onDestroy only while it still refers to this fragment, so
	 * an older fragment being destroyed cannot clear a newer one.
	 */
	public static MessageFragment instance = null;
	private ListViewHeaderRefresh listview;
	private Intent intent = null;
	private Bundle bundle = null;
	private HttpSend httpSend = null;
	private RemindDBHelper db = null;
	private MessageAdapter adapter = null;
	private SharedPreferences userspf = null;
	/**
	 * Stays empty until init reads it from the "user" preferences; every database call here is
	 * scoped to it.
	 */
	private String accountId = "";
	
	//消息
	Handler message_handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null body, an unparseable body or any code other than OK ends the refresh
			// animation without touching the database.
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {						
							String data = map.get("data").toString();
							List<Map<String, Object>> listmap = JsonAnalyze.getInstance().getByJsonArray(data);
							if (listmap != null) {
								List<Map<String, Object>> newItems = new ArrayList<Map<String, Object>>();
								for (int i = 0; i < listmap.size(); i++) {
									//数据库中不存在，新增
									if (!db.queryContactExist(accountId, listmap.get(i).get("src").toString(), listmap.get(i).get("type").toString())) {
										Map<String, Object> item = listmap.get(i);
										String flag = item.get("flag").toString();
										String msgTime = "";
										String action = "";
										//解析flag的json数据(msgTime（显示时间）,action(操作类型))
										Map<String, Object> flagMap = JsonAnalyze.getInstance().getbyJsonObject(flag);
										if (flagMap != null) {
											msgTime = flagMap.get("msgTime").toString();
											action = flagMap.get("action").toString();
										}
										item.put("myaccountId", accountId);
										item.put("msgTime", msgTime);
										item.put("action", action);
										item.put("count", 0);
										newItems.add(item);
									}else {
										db.updateUnread(accountId, listmap.get(i).get("src").toString(), listmap.get(i).get("type").toString());
									}
								}
								//保存到数据库中
								db.insertRemind(newItems);
								
								//删掉action等于4的数据，同时删除对应src前删一位的数据；action等于5的审批只删除前一位的数据
								List<Map<String, Object>> list = db.queryRemindList(accountId);
								for (int i = 0; i < list.size(); i++) {
									String action = list.get(i).get("action").toString();
									String src = list.get(i).get("src").toString();
									String type = list.get(i).get("type").toString();
									if (action.equals("4")) {
										db.delete(accountId, src, type);
										db.delete(accountId, AppUtil.splitdelsrc(src), type);
									}else if (action.equals("5") && type.equals(SystemConstant.TYPE_APPROVAL)) {
										db.delete(accountId, AppUtil.splitdelsrc(src), type);
									}
									
								}
							}
							// A new adapter is built after the database changes. The refresh
							// animation is ended later, in del_handler, not here.
							adapter = new MessageAdapter(getActivity(), accountId, db);
							listview.setAdapter(adapter);
							//刷新成功,删除所有的消息	
							delFees();
					}else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						listview.onHeaderRefreshComplete();
						//重新获取token
						MainActivity.instance.refreshtoken();
					}else {
						listview.onHeaderRefreshComplete();
					}
				}else {
					listview.onHeaderRefreshComplete();
				}
			}else {
				listview.onHeaderRefreshComplete();
			}
		}
	};
	
	//删除消息
	Handler del_handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ends the refresh whatever the delete returned, because msg.obj is never read.
			listview.onHeaderRefreshComplete();
		}
		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_frag_message, null);
		init(view);
		instance = MessageFragment.this;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		//第二次进入当前界面，当前界面根据其他页面操作改变去刷新数据
		dbshow();
	}

	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	private void init(View view) {
		db = new RemindDBHelper(getActivity());
		userspf = getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE);
		accountId = userspf.getString("accountId", "");
		
		listview = (ListViewHeaderRefresh) view.findViewById(R.id.listview_message);
		listview.setonHeaderRefreshListener(this);	
		adapter = new MessageAdapter(getActivity(), accountId, db);
		listview.setAdapter(adapter);		
	}

	@Override
	public void onHeaderRefresh() {
		// Loading starts 500 ms after the header pull.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		}, 500);			
	}
	
	//获取消息
	private void loadData() {
		// The network call runs off the main thread, and message_handler carries its result back
		// to the thread that created the fragment.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = ASCPUtil.getallFeedsMsgUrl();
				httpSend = HttpSend.getInstance(getActivity());
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				message_handler.sendMessage(msg);
			}
		}).start();
	}
	
	//删除消息
	private void delFees() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = ASCPUtil.getdeleteFeedsMsgUrl();
				httpSend = HttpSend.getInstance(getActivity());
				// The delete request carries no parameters.
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				del_handler.sendMessage(msg);
			}
		}).start();
	}
		
	/**
	 * adapter数据刷新
	 */
	public void dbshow() {
		// Lets the list redraw after other screens have changed the stored reminders.
		adapter.db = db;
		adapter.notifyDataSetChanged();
	}
}
