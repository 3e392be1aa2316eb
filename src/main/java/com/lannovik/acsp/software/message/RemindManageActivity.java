/*
 * Shows the signed-in account's locally stored reminders of type TYPE_MANAGE and lets the user
 * clear them all, mark one read or delete one from a long-press dialog, or open a customer or
 * contact screen by tapping. Pulling the list header starts a background GET of server feeds.
 * manage_handler then merges them into RemindDBHelper on the main thread, drops entries whose
 * action is "4", redraws the list and asks the server to delete the delivered feeds. The reply to
 * that delete ends the refresh. The field src is shared state: the item listeners set it and the
 * popup buttons act on it.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.RemindManageAdapter;
import com.lannovik.acsp.software.customer.manage.ContactdescActivity;
import com.lannovik.acsp.software.customer.manage.CustomerdescActivity;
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
import org.apache.http.message.BasicNameValuePair;

/**
 * Receives back and clear clicks through onClick and pull-to-refresh through onHeaderRefresh, both
 * wired to views in init.
 */
public class RemindManageActivity extends BaseActivity implements View.OnClickListener,ListViewHeaderRefresh.OnHeaderRefreshListener{
	
	private RemindDBHelper db=null;
	/** 接收activity */
	private Activity mactivity=null;
	
	/**
	 * Rows last read from the database by setContent; the item listeners index it with position-1,
	 * so list position 1 maps to listmap.get(0).
	 */
	private List<Map<String, Object>> listmap=null;
	/** 用户偏好*/
	private SharedPreferences userspf = null;
	/** 用户ID*/
	private String accountId = "";
	
	/** 清空*/
	private TextView text_remind_manage_del;
	/** 动态管理ListView*/
	private ListViewHeaderRefresh listview;
	private HttpSend httpSend = null;
	
	/** 返回键*/
	private Button btn_remind_manage_back;
	
	/** 动态管理适配器*/
	private RemindManageAdapter adapter=null;
	
	private View mView;
	/** 标记已读*/
	private LinearLayout ll_mark_read;
	/** 删除*/
	private LinearLayout ll_mark_del;
	private LinearLayout ll_mark_cancel;
	/** 线*/
	private RelativeLayout rl_mark_line;
	
	private Dialog mPop=null;
	/**
	 * Key of the row last tapped or long-pressed; the popup's read and delete buttons read it at
	 * click time, so it must be set before mPop is shown.
	 */
	private String src="";
	/**
	 * JSON text of the tapped row, parsed in onItemClick to find its action.
	 */
	private String flag="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.remind_manage);
		
		mactivity=this;
		
		// init must run here because onResume, which follows onCreate, calls setContent and needs
		// db, accountId and listview.
		init();
		
		// The popup is built once and reused for every long press; only its contents and src
		// change between uses.
		initpopu();

	}
	
	/***
	 * 初始化
	 */
	private void init(){
		db=new RemindDBHelper(mactivity);
		userspf=getSharedPreferences("user",Context.MODE_PRIVATE);
		accountId=userspf.getString("accountId","");
		
		
		btn_remind_manage_back=(Button)findViewById(R.id.btn_remind_manage_back);
		text_remind_manage_del=(TextView)findViewById(R.id.text_remind_manage_del);
		
		
		listview=(ListViewHeaderRefresh)findViewById(R.id.listview_remindmanage);
		listview.setonHeaderRefreshListener(this);
		
		
		btn_remind_manage_back.setOnClickListener(this);
		text_remind_manage_del.setOnClickListener(this);
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the database on every return to the foreground, so rows marked read in
		// onItemClick before a detail screen opened show their new state.
		setContent();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_remind_manage_back:
			RemindManageActivity.this.finish();
			break;
		case R.id.text_remind_manage_del:
			AlertDialog.Builder builder = new AlertDialog.Builder(mactivity);
			builder.setTitle("清空提示");
			builder.setMessage("确定要清空所有提醒数据吗?");
			builder.setPositiveButton("清空", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Deletes only the local TYPE_MANAGE rows for this account; no server request
					// is made here.
					db.delete(accountId, SystemConstant.TYPE_MANAGE);
					setContent();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		default:
			break;
		}
	}
	
	/***
	 * 初始化弹出菜单
	 */
	private void initpopu() {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mInflater.inflate(R.layout.popup_menu_mark, null, true);
		mPop = new Dialog(mactivity);
		// The title feature must be removed before setContentView, or the dialog shows an empty
		// title bar above the menu.
		mPop.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPop.setContentView(mView);
		
		ll_mark_read=(LinearLayout)mView.findViewById(R.id.ll_mark_read);
		ll_mark_del=(LinearLayout)mView.findViewById(R.id.ll_mark_del);
		ll_mark_cancel=(LinearLayout)mView.findViewById(R.id.ll_mark_cancel);
		rl_mark_line=(RelativeLayout)mView.findViewById(R.id.rl_mark_line);
		
		ll_mark_read.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the long-pressed row read, then rebuilds the list so the change is visible
				// before the dialog closes.
				db.updateRead(accountId, src, SystemConstant.TYPE_MANAGE);
				setContent();
				mPop.dismiss();
			}
		});
		
		
		ll_mark_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes only the long-pressed row, keyed by account, src and type.
				db.delete(accountId, src, SystemConstant.TYPE_MANAGE);
				setContent();
				mPop.dismiss();
			}
		});
		
		ll_mark_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});
	}
	
	
	/***
	 * 删除服务端的提醒信息
	 * @param type
	 */
	private void delFees(final String type) {
		// The POST runs on a worker thread, and its reply is handed to del_handler so the refresh
		// ends on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url=ASCPUtil.getdeleteFeedsMsgUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("type",type));
				String result= httpSend.sendPostData(url, list);
				Message msg=new Message();
				msg.obj=result;
				del_handler.sendMessage(msg);
			}
		}).start();
	}
	
	/** 删除服务端提醒信息后结束刷新*/
	Handler del_handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listview.onHeaderRefreshComplete();
		}
	};
	
	/**
	 * Replaces listmap, the adapter and both listeners together, so the indexes the listeners use
	 * always match the rows on screen.
	 */
	private void setContent(){
		listmap=db.queryRemindList(accountId, SystemConstant.TYPE_MANAGE);
		adapter=new RemindManageAdapter(mactivity, listmap);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new onItemClickListener());
		
		listview.setOnItemLongClickListener(new onItemLongClickListener());
	}
	
	/***
	 * 长按监听器
	 */
	class onItemLongClickListener implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
			
			src=((Map<?,?>)listmap.get(position-1)).get("src").toString();
			int count=Integer.parseInt(((Map<?,?>)listmap.get(position-1)).get("count").toString());
			
			// A row with a count above zero hides "mark read" and its divider line; a count of 0
			// shows both. For example, count "2" hides them.
			if(count>0){
				ll_mark_read.setVisibility(View.GONE);
				rl_mark_line.setVisibility(View.GONE);
			}else{
				ll_mark_read.setVisibility(View.VISIBLE);
				rl_mark_line.setVisibility(View.VISIBLE);
			}
			
			
			mPop.show();
			
			// Returning true consumes the long press.
			return true;
		}
		
	}
	
	/***
	 * ListView点击监听器
	 */
	class onItemClickListener implements AdapterView.OnItemClickListener{


		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			src=((Map<?,?>)listmap.get(position-1)).get("src").toString();
			flag=((Map<?,?>)listmap.get(position-1)).get("flag").toString();
			
			// The row is marked read before navigation, even when its action opens no screen.
			db.updateRead(accountId, src, SystemConstant.TYPE_MANAGE);
			//action
			String action="";
			Map<String, Object> map=JsonAnalyze.getInstance().getbyJsonObject(flag);
			// If flag does not parse, action stays "", neither branch matches, and the tap only
			// marks the row read.
			if(map!=null){
				action=map.get("action").toString();
			}
			
			if(action.equals("1")){
				Intent intent=new Intent(mactivity,CustomerdescActivity.class);
				Bundle bundle=new Bundle();
	        	// The customer id is cut out of src by AppUtil.splitsrc.
	        	bundle.putString("id", AppUtil.splitsrc(src));
	        	intent.putExtras(bundle);
	        	startActivity(intent);
			}else if(action.equals("2")){
				Intent intent=new Intent(mactivity,ContactdescActivity.class);
				Bundle bundle=new Bundle();
				// The contact screen gets type 3, an id from AppUtil.splitmidsrc(src), and empty
				// strings for every other field.
				bundle.putInt("type", 3);
				bundle.putString("id", AppUtil.splitmidsrc(src));
				bundle.putString("clientid", "");
				bundle.putString("userclientname", "");
				bundle.putString("relusername", "");
				bundle.putString("degreename", "");
				bundle.putString("mobile", "");
        		bundle.putString("clientfax", "");
        		bundle.putString("qq", "");
        		bundle.putString("email", "");
        		bundle.putString("weixin", "");
        		bundle.putString("description","");
        		intent.putExtras(bundle);
        		startActivity(intent);
			}
		}
	}

	/***
	 * 刷新动态管理列表
	 */
	@Override
	public void onHeaderRefresh() {
		// The load starts 500 ms after the pull is released.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadManageFeeds();
			}
		}, 500);
	}
	
	
	private void loadManageFeeds(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.getallFeedsMsgUrl();
				// The reminder type is sent as the query parameter "type".
				url=url+"?type="+SystemConstant.TYPE_MANAGE;
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendGetData(url);
				Message msg=new Message();
				msg.obj=result;
				manage_handler.sendMessage(msg);
			}
		}).start();
	}
	
	Handler manage_handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result=(String)msg.obj;
			// Every path that does not reach delFees calls onHeaderRefreshComplete itself; the
			// success path leaves that to del_handler.
			if(result!=null){
				Map<String, Object> map=JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map!=null){
					String code=map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data=map.get("data").toString();
						List<Map<String, Object>> listmap=JsonAnalyze.getInstance().getByJsonArray(data);
						if(listmap!=null){
							int i=0;
							int j=0;
							List<Map<String, Object>> li=new ArrayList<Map<String,Object>>();
							for(i=0;i<listmap.size();i++){
								// A server item is new when no row with its src and type exists
								// for this account. New items get myaccountId, msgTime and action
								// from their flag JSON and count 0, and are gathered for a single
								// insert. Known items only get updateUnread.
								if(!db.queryContactExist(accountId,listmap.get(i).get("src").toString(),listmap.get(i).get("type").toString())){
									Map<String, Object> map_=listmap.get(i);
									String flag=map_.get("flag").toString();
									String msgTime="";
									String action="";
									Map<String, Object> map_1=JsonAnalyze.getInstance().getbyJsonObject(flag);
									// If flag does not parse, msgTime and action are stored as "".
									if(map_1!=null){
										msgTime=map_1.get("msgTime").toString();
										action=map_1.get("action").toString();
									}
									map_.put("myaccountId", accountId);
									map_.put("msgTime", msgTime);
									map_.put("action", action);
									map_.put("count", 0);
									li.add(map_);
								}else{
									db.updateUnread(accountId, listmap.get(i).get("src").toString(), listmap.get(i).get("type").toString());
								}
							}
							// One batch insert after the loop; an empty li is still passed.
							db.insertRemind(li);
							
							// 删除action为"4"的提醒记录
							List<Map<String, Object>> list=db.queryRemindList(accountId);
							for(j=0;j<list.size();j++){
								String action=list.get(j).get("action").toString();
								String src=list.get(j).get("src").toString();
								String type=list.get(j).get("type").toString();
								if(action.equals("4")){
									db.delete(accountId, src, type);
									db.delete(accountId,AppUtil.splitdelsrc(src),type);
								}
							}
							
							// The list is redrawn from the merged database before the server feeds
							// are deleted.
							setContent();
							/** 删除服务端数据*/
							delFees(SystemConstant.TYPE_MANAGE);
						}else{
							listview.onHeaderRefreshComplete();
						}
					}else{
						if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
							listview.onHeaderRefreshComplete();
							// On RESPONSE_CODE_FAIL the refresh is ended and refreshtoken is
							// called; the feeds are not reloaded here.
							refreshtoken();
						}else{
							listview.onHeaderRefreshComplete();
						}
					}
					
				}else{
					listview.onHeaderRefreshComplete();
				}
			}else{
				listview.onHeaderRefreshComplete();
			}
		}
	};
	
	
}
