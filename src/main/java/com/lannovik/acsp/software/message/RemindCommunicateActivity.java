/*
 * Shows the stored reminders of the communicate type for the account saved in the "user"
 * preferences, and syncs them with the server on pull-to-refresh. A refresh waits 500 ms, fetches
 * feeds on a worker thread and hands the JSON to communicate_handler on the main thread. That
 * handler merges the feeds into RemindDBHelper, purges entries whose action is "4", redraws the
 * list, then posts a delete request for the fetched feeds. The refresh indicator is closed by
 * del_handler on that path, or directly by communicate_handler on every other outcome. Tapping an
 * entry marks it read and opens its details; long-pressing opens a mark-read/delete dialog that
 * acts on the pressed entry's src.
 */
package com.lannovik.acsp.software.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import com.lannovik.acsp.software.adapter.RemindCommunicateAdapter;
import com.lannovik.acsp.software.communicate.CommunicateDetailsActivity;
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

public class RemindCommunicateActivity extends BaseActivity implements
		View.OnClickListener,ListViewHeaderRefresh.OnHeaderRefreshListener {

	private Button btn_remind_communicate_back;
	private TextView text_remind_communicate_del;
	private RemindDBHelper db = null;
	private Activity mactivity = null;
	private ListViewHeaderRefresh listview;
	/**
	 * Rows currently bound to the list; the item listeners index into it, so it must be the same
	 * list passed to the adapter in setContent.
	 */
	private List<Map<String, Object>> listmap = null;
	private SharedPreferences userspf=null;
	/**
	 * Defaults to an empty string when the preference is missing, and every database call below is
	 * scoped by it.
	 */
	private String accountId = "";
	private HttpSend httpSend=null;
	//标记菜单
	private Dialog mPop = null;
	private View mView;
	private LinearLayout ll_mark_read, ll_mark_del, ll_mark_cancel;
	private RelativeLayout rl_mark_line;
	/**
	 * The src of the last tapped or long-pressed row; the mark dialog's read and delete actions
	 * apply to this value.
	 */
	private String src="";
	private String flag = "";
	private RemindCommunicateAdapter adapter = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_communicate);
		mactivity = this;
		init();
		initpopu();
	}

	private void init() {
		//得到SharedPreferences
		db = new RemindDBHelper(mactivity);
		userspf=getSharedPreferences("user",0);
		accountId = userspf.getString("accountId", "");		
		
		btn_remind_communicate_back = (Button) findViewById(R.id.btn_remind_communicate_back);
		text_remind_communicate_del = (TextView) findViewById(R.id.text_remind_communicate_del);
		listview = (ListViewHeaderRefresh) findViewById(R.id.listview_remindcommunicate);
		listview.setonHeaderRefreshListener(this);
		btn_remind_communicate_back.setOnClickListener(this);
		text_remind_communicate_del.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		setContent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_remind_communicate_back:
			this.finish();
			break;
		case R.id.text_remind_communicate_del:
			// Confirming deletes every communicate reminder for this account and redraws;
			// cancelling does nothing.
			AlertDialog.Builder builder = new AlertDialog.Builder(mactivity);
			builder.setTitle("清空提示");
			builder.setMessage("确定要清空所有提醒数据吗?");
			builder.setPositiveButton("清空",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							db.delete(accountId,SystemConstant.TYPE_COMMUNICATE);
							setContent();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.show();
		default:
			break;
		}
	}

	/**
	 * Builds the untitled dialog once; it is only shown from the long-click listener, which first
	 * sets src and the visibility of the read option.
	 */
	private void initpopu() {
		mView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popup_menu_mark, null, true);
		mPop = new Dialog(mactivity);
		mPop.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPop.setContentView(mView);
		ll_mark_read = (LinearLayout) mView.findViewById(R.id.ll_mark_read);
		ll_mark_del = (LinearLayout) mView.findViewById(R.id.ll_mark_del);
		ll_mark_cancel = (LinearLayout) mView.findViewById(R.id.ll_mark_cancel);
		rl_mark_line = (RelativeLayout) mView.findViewById(R.id.rl_mark_line);
		ll_mark_read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				db.updateRead(accountId,src, SystemConstant.TYPE_COMMUNICATE);
				setContent();
				mPop.dismiss();
			}
		});
		ll_mark_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				db.delete(accountId,src, SystemConstant.TYPE_COMMUNICATE);
				setContent();
				mPop.dismiss();
			}
		});
		// 取消按钮
		ll_mark_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPop.dismiss();
			}
		});

	}
	
	/**
	 * 删除提示数据
	 */
	Handler del_handler = new Handler(){
		// The server's reply to the delete request is not inspected; any result just closes the
		// refresh header.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			listview.onHeaderRefreshComplete();
		};
	};
	/**
	 * Runs the POST off the main thread and passes the result back through del_handler so the UI
	 * call happens on the main thread.
	 */
	private void delFees(final String type){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url=ASCPUtil.getdeleteFeedsMsgUrl();
				httpSend=HttpSend.getInstance(mactivity);
				List<NameValuePair> list=new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("type", type));
				String result=httpSend.sendPostData(url, list);
				android.os.Message msg=new android.os.Message();
				msg.obj=result;
				del_handler.sendMessage(msg);	
			}
		}).start();
	}
	
	/**
	 * Replaces the field list and adapter from the database each time, and reattaches the item
	 * listeners.
	 */
	private void setContent() {
		listmap = db.queryRemindList(accountId, SystemConstant.TYPE_COMMUNICATE);
		adapter=new RemindCommunicateAdapter(mactivity, listmap);
		listview.setAdapter(adapter);
		listview
				.setOnItemClickListener(new onItemClickListener());
		listview
				.setOnItemLongClickListener(new onItemLongClickListener());
	}
	@Override
	public void onHeaderRefresh() {
		// Delays the fetch by 500 ms before starting the worker thread.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadCommunicateFeeds();
			}
		}, 500);
		
	}
	/**
	 * 加载互动信息
	 */
	Handler communicate_handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result =(String ) msg.obj;
			String code="";
			// A null result, an unparsable body or a code other than OK stops here with only the
			// refresh header closed; the FAIL code also calls refreshtoken.
			if(result!=null){
				//解析
				Map<String,Object> map=JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map!=null){
					//包头
					code=map.get("code").toString(); 
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data=map.get("data").toString();
						// This local list shadows the field; the field changes only when
						// setContent runs.
						List<Map<String,Object>> listmap=JsonAnalyze.getInstance().getByJsonArray(data);
						if(listmap!=null){
							List<Map<String,Object>> li=new ArrayList<Map<String,Object>>();
							for(int i=0;i<listmap.size();i++){
								// Feeds are matched to stored rows by account, src and type. For
								// example, three fetched feeds with two already stored give one
								// new row and two updateUnread calls.
								boolean flags=db.queryContactExist(accountId
										, listmap.get(i).get("src").toString(), 
										listmap.get(i).get("type").toString());
								if(!flags){
									Map<String,Object> map_=listmap.get(i);
									String flag=map_.get("flag").toString();
									String msgTime="";
									String action="";
									// The flag field holds a nested JSON object; if it fails to
									// parse, msgTime and action stay empty strings.
									Map<String,Object> map_1=JsonAnalyze.getInstance().getbyJsonObject(flag);
									if(map_1!=null){
										msgTime=map_1.get("msgTime").toString();
										action=map_1.get("action").toString();
									}
									map_.put("myaccountId", accountId);
									map_.put("msgTime", msgTime);
									map_.put("action", action);
									// New rows start with a count of zero.
									map_.put("count",0);
									li.add(map_);
								}else{
									db.updateUnread(accountId, 
											listmap.get(i).get("src").toString(), 
											listmap.get(i).get("type").toString());
								}
							}
							db.insertRemind(li);
							List<Map<String, Object>> list=null;
							// The one-argument query takes no type, so the purge below scans every
							// row it returns for this account.
							list=db.queryRemindList(accountId);
							for(int i=0;i<list.size();i++){
								String action=list.get(i).get("action").toString();
								String src=list.get(i).get("src").toString();
								String type=list.get(i).get("type").toString();
								// An action of "4" removes the row both under its src and under
								// the src derived by AppUtil.splitdelsrc.
								if(action.equals("4")){
									db.delete(accountId, src,type);
									db.delete(accountId, AppUtil.splitdelsrc(src),type);
								}
							}
							// After redrawing, the refresh header stays open until del_handler
							// receives the delete request's result.
							setContent();
							delFees(SystemConstant.TYPE_COMMUNICATE);
							return;
						}						
						// Reached when the data array does not parse; the header closes without
						// touching the database.
						listview.onHeaderRefreshComplete();
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						listview.onHeaderRefreshComplete();
						refreshtoken();
					}else{
						listview.onHeaderRefreshComplete();
					}
				}else{
					listview.onHeaderRefreshComplete();
				}
			}else{
				listview.onHeaderRefreshComplete();
			}

		}
	};
	/**
	 * The type is appended as a query parameter, and the response string, which may be null, goes
	 * to communicate_handler.
	 */
	private void loadCommunicateFeeds(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url=ASCPUtil.getallFeedsMsgUrl()+"?type="+SystemConstant.TYPE_COMMUNICATE;
				httpSend=HttpSend.getInstance(mactivity);
				String result=httpSend.sendGetData(url);
				android.os.Message msg=new android.os.Message();
				msg.obj=result;
				communicate_handler.sendMessage(msg);	
			}
		}).start();
	}

	class onItemClickListener implements android.widget.AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Subtracts one so that position 1, the first row below the refresh header at 0, maps
			// to index 0 of listmap.
			src=listmap.get(position-1).get("src").toString();
			//将该提醒置为已读
			db.updateRead(accountId, src,SystemConstant.TYPE_COMMUNICATE);
			Intent intent = new Intent(mactivity,
					CommunicateDetailsActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("state",1);
			bundle.putInt("talkposition", -1);
			// Only the id, derived from src by AppUtil.splitsrc, carries data; the other extras
			// are empty strings, with state 1 and talkposition -1.
			bundle.putString("id", AppUtil.splitsrc(src));
			bundle.putString("authorlist", "");
			bundle.putString("content", "");
			bundle.putString("replieslist", "");
			bundle.putString("imageslist", "");
			bundle.putString("createTime", "");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	class onItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			src=listmap.get(position-1).get("src").toString();
			// The count must be stored as an integer string or parseInt throws.
			int count=Integer.parseInt(listmap.get(position-1).get("count").toString());
			// A count above zero hides the mark-read option and its divider line; zero shows both.
			if(count>0){
				ll_mark_read.setVisibility(View.GONE);
				rl_mark_line.setVisibility(View.GONE);
			}else{
				ll_mark_read.setVisibility(View.VISIBLE);
				rl_mark_line.setVisibility(View.VISIBLE);
			}
			mPop.show();
			return true;
		}
		
	}
}
