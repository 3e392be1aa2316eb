/*
 * Shows the visit-type reminders stored for the logged-in account in a local reminder database,
 * and lets the user open one, mark one read, delete one, or clear them all. Every change rebuilds
 * the list from the database, and so does every resume. A pull-down refresh fetches feeds on a
 * background thread and hands the response to visit_handler on the main thread. That handler
 * merges new entries into the database, drops entries whose action is "4" together with their
 * linked entries, redraws the list, then asks the server to clear the type. del_handler ends the
 * refresh indicator once that call returns.
 */
package com.lannovik.acsp.software.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.RemindVisitAdapter;
import com.lannovik.acsp.software.customer.visit.VisitDetailsActivity;
import com.lannovik.acsp.software.db.RemindDBHelper;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RemindVisitActivity extends BaseActivity implements OnClickListener,OnHeaderRefreshListener{

	/** 数据库操作 **/
	private RemindDBHelper db = null;
	private Activity mactivity = null;
	private List<Map<String, Object>> listmap = null;
	private SharedPreferences userspf = null;
	/** 登录用户 **/
	private String accountId = "";
	private Button btn_remind_visit_back;
	private HttpSend httpSend = null;
	private TextView text_remind_visit_del;
	/** 点击某个item弹出的菜单 **/
	private Dialog  mPop=null;
	/** 取出对方标示 **/
	private String src="";
	/** 取出flag数据 **/
	private String flag="";
	private RemindVisitAdapter adapter=null;
	/** popupwindow **/
	private View mView;
	private LinearLayout ll_mark_read,ll_mark_del,ll_mark_cancel;
	private RelativeLayout rl_mark_line;

	/** 下拉刷新控件   **/
	private ListViewHeaderRefresh listview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_visit);
		mactivity = this;
		// init must run before the first onResume, because setContent needs db, accountId and
		// listview to be set.
		init();
		initpopu();
	}

	private void init() {
		db = new RemindDBHelper(mactivity);
		userspf = getSharedPreferences("user", 0);
		accountId = userspf.getString("accountId", "");
		btn_remind_visit_back = (Button) findViewById(R.id.btn_remind_visit_back);
		text_remind_visit_del = (TextView) findViewById(R.id.text_remind_visit_del);
		listview=(ListViewHeaderRefresh) findViewById(R.id.listview_reminvisit);
		listview.setonHeaderRefreshListener(this);
		/** 注册监听 **/
		btn_remind_visit_back.setOnClickListener(this);
		text_remind_visit_del.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here makes entries marked read before VisitDetailsActivity opened appear
		// updated when the user comes back.
		setContent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_remind_visit_back:
			finish();
			break;
		case R.id.text_remind_visit_del:
			AlertDialog.Builder  builder=new AlertDialog.Builder(mactivity);
			builder.setTitle("清空提示");
			builder.setMessage("确定要清空所有提醒数据吗?");
			builder.setPositiveButton("清空", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clears only the local rows of this type for the account; the server is not
					// told here.
					db.delete(accountId, SystemConstant.TYPE_VISIT);
					setContent();
				}
			});
			builder.setNegativeButton("取消",null);
			builder.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化popupwindow 
	 */
	private void initpopu() {
		// The menu view and dialog are built once and reused on every long press; only the
		// visibility of the "mark read" row changes between shows.
		mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_menu_mark, null,true);
		mPop=new Dialog(mactivity);
		mPop.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPop.setContentView(mView);

		/** 初始化popupwindow控件 **/
		ll_mark_read=(LinearLayout) mView.findViewById(R.id.ll_mark_read);
		ll_mark_del=(LinearLayout) mView.findViewById(R.id.ll_mark_del);
		ll_mark_cancel=(LinearLayout) mView.findViewById(R.id.ll_mark_cancel);
		rl_mark_line=(RelativeLayout) mView.findViewById(R.id.rl_mark_line);

		/** 注册监听 **/
		ll_mark_read.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the src stored by the long-press listener, then rebuilds the list so the
				// change is visible before the dialog closes.
				db.updateRead(accountId,src,SystemConstant.TYPE_VISIT);
				setContent();
				mPop.dismiss();
			}
		});

		ll_mark_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				db.delete(accountId,src,SystemConstant.TYPE_VISIT);
				setContent();
				mPop.dismiss();
			}
		});

		ll_mark_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});

	}



	/**
	 * 服务端清空完成后结束下拉刷新
	 */
	Handler del_handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Runs whatever the server returned, because its only job is to stop the refresh
			// spinner.
			listview.onHeaderRefreshComplete();
		};
	};

	/**
	 * 请求并解析所有拜访列表语句，将内容插入表中
	 */
	Handler visit_handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String string=(String) msg.obj;
			if(string!=null){	
				Map<String, Object> map=JsonAnalyze.getInstance().getbyJsonObject(string);
				if(map!=null){
					String code=map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data=map.get("data").toString();
						List<Map<String, Object>> listmap=JsonAnalyze.getInstance().getByJsonArray(data);
						if(listmap!=null){
							List<Map<String, Object>> li=new ArrayList<Map<String, Object>>();
							for(int i=0;i<listmap.size();i++){
								// An entry already stored for this account, src and type is not
								// inserted again but gets updateUnread instead; only unknown
								// entries are collected into li.
								if(!db.queryContactExist(accountId,listmap.get(i).get("src").toString(),listmap.get(i).get("type").toString())){
									Map<String, Object> map_add=listmap.get(i);

									String flag=map_add.get("flag").toString();
									String msgTime="";
									String action="";
									// flag holds its own JSON object; msgTime and action are
									// copied out of it and stay empty strings when it cannot be
									// parsed.
									Map<String, Object> mapflag=JsonAnalyze.getInstance().getbyJsonObject(flag);
									if(mapflag!=null){
										msgTime=mapflag.get("msgTime").toString();
										action=mapflag.get("action").toString();
									}
									map_add.put("myaccountId",accountId);
									map_add.put("msgTime",msgTime);
									map_add.put("action",action);
									// New entries start with count 0, and the long-press menu
									// reads this value to decide whether to show "mark read".
									map_add.put("count", 0);
									li.add(map_add);
								}else{
									db.updateUnread(accountId, listmap.get(i).get("src").toString(),listmap.get(i).get("type").toString());
								}
							}
							// Inserted as one batch after the loop; li is empty when every entry
							// was already known.
							db.insertRemind(li);
							/** 删除action为4的提醒及其关联提醒 **/
							List<Map<String, Object>> listmap1=db.queryRemindList(accountId);
							for(int i=0;i<listmap1.size();i++){
								String action=listmap1.get(i).get("action").toString();
								String src=listmap1.get(i).get("src").toString();
								String  type=listmap1.get(i).get("type").toString();
								if(action.equals("4")){
									db.delete(accountId, src, type);
									// Also removes the entry whose src AppUtil.splitdelsrc derives
									// from this one, which is how the linked reminder goes with
									// it.
									db.delete(accountId,AppUtil.splitdelsrc(src), type);
								}
							}
							setContent();
							// The refresh indicator stays up on this path until delFees posts to
							// del_handler; every other branch below ends it immediately.
							delFees(SystemConstant.TYPE_VISIT);
						}else{
							listview.onHeaderRefreshComplete();
						}
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						listview.onHeaderRefreshComplete();
						// A failure code ends the refresh and calls refreshtoken; the feed request
						// is not retried here.
						refreshtoken();
					}
					else{
						listview.onHeaderRefreshComplete();
					}
				}else{
					listview.onHeaderRefreshComplete();
				}
			}else{
				listview.onHeaderRefreshComplete();
			}
		};
	};


	/**
	 * 通知服务端清空指定类型的提醒
	 * @param type 要清空的类型
	 */
	private void delFees(final String type){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url=ASCPUtil.getdeleteFeedsMsgUrl();
				httpSend=HttpSend.getInstance(mactivity);
				List<NameValuePair> list=new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("type",type));
				// The result is posted even when it is null, because del_handler does not read it.
				String  result=httpSend.sendPostData(url, list);
				Message  message=new Message();
				message.obj=result;
				del_handler.sendMessage(message);
			}
		}).start();
	}


	private void setContent(){
		// A new adapter and new listeners are attached each time, so listmap always matches the
		// rows that are on screen.
		listmap=db.queryRemindList(accountId,SystemConstant.TYPE_VISIT);
		adapter=new RemindVisitAdapter(mactivity, listmap);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new onItemClickListener());
		listview.setOnItemLongClickListener(new onItemLongClickListener());
	}

	class  onItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// Positions are offset by one for the refresh header: tapping position 1 reads listmap
			// entry 0.
			src=listmap.get(position-1).get("src").toString();
			flag=listmap.get(position-1).get("flag").toString();//取出标示
			// Marked read before the details screen opens, so the list reloaded in onResume shows
			// it as read.
			db.updateRead(accountId, src, SystemConstant.TYPE_VISIT);
			Map<String, Object> map=JsonAnalyze.getInstance().getbyJsonObject(flag);
			String  userName="";
			if(map!=null){
				userName=map.get("userName").toString();//取出名字
			}
			Intent i=new Intent(mactivity, VisitDetailsActivity.class);				
			Bundle bu=new Bundle();
			// The details screen receives the id that AppUtil.splitsrc extracts from src, not src
			// itself.
			bu.putString("id", AppUtil.splitsrc(src));
			bu.putString("idfortitle", "拜访信息");
			i.putExtras(bu);
			startActivity(i);
		}
	}

	class onItemLongClickListener implements OnItemLongClickListener{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
			src=listmap.get(position-1).get("src").toString();
			// For example, a count of 2 hides both the "mark read" row and its divider line, and a
			// count of 0 shows them.
			int count=Integer.parseInt(listmap.get(position-1).get("count").toString());
			if(count>0){
				ll_mark_read.setVisibility(View.GONE);
				rl_mark_line.setVisibility(View.GONE);
			}else{
				ll_mark_read.setVisibility(View.VISIBLE);
				rl_mark_line.setVisibility(View.VISIBLE);
			}
			mPop.show();
			// Returning true consumes the long press, so the click listener does not also open the
			// details screen.
			return true;
		}
	}
	/**
	 * 从接口取出拜访列表数据
	 */
	private void loadVisitFeeds(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The visit type is added as a query parameter, so only visit feeds are requested.
				String  url=ASCPUtil.getallFeedsMsgUrl()+"?type="+SystemConstant.TYPE_VISIT;
				httpSend=HttpSend.getInstance(mactivity);
				String  result=httpSend.sendGetData(url);
				Message  message=new Message();
				message.obj=result;
				visit_handler.sendMessage(message);
			}
		}).start();
	}

	@Override
	public void onHeaderRefresh() {
		// The fetch starts 500 ms after the pull, on a new thread started from the main thread.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadVisitFeeds();
			}
		}, 500);
	}

}
