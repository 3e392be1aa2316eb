/*
 * Shows the account's order reminders from a local RemindDBHelper store and lets the user open
 * one, mark it read, delete it or clear them all. onResume, the clear button and each popup action
 * redraw the list through setContent, which reads the store again. A header pull waits 500 ms,
 * then loadOrderFeeds fetches order feeds on a worker thread. order_handler, on the main thread,
 * merges them into the store, drops entries whose action is "4" and redraws, then delFees posts a
 * delete for that type and del_handler ends the refresh. The shared src field carries the key of
 * the tapped row from the list listeners to the popup buttons.
 */
package com.lannovik.acsp.software.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import com.lannovik.acsp.software.adapter.RemindOrderAdapter;
import com.lannovik.acsp.software.db.RemindDBHelper;
import com.lannovik.acsp.software.order.OrderActivity;
import com.lannovik.acsp.software.order.OrderDetailActivity;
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

public class RemindOrderActivity extends BaseActivity implements OnClickListener,OnHeaderRefreshListener{
	private Button btn_remind_order_back;
	private TextView text_remind_order_del;
	private HttpSend httpSend = null;
	private Activity mactivity;
	private SharedPreferences userspf = null;
	/**
	 * Read from the "user" preferences in init; every store query and delete in this class is
	 * filtered by it, and it is empty when no value was saved.
	 */
	private String accountId = "";
	/**
	 * Rows bound to the list, read with position-1 because the refresh header occupies position 0;
	 * order_handler briefly points it at server data before setContent replaces it with store
	 * rows.
	 */
	private List<Map<String, Object>> listmap = null;
	private RemindDBHelper db = null;
	private ListViewHeaderRefresh listview;
	private RemindOrderAdapter adapter = null;	
	/**
	 * Built once in initpopu and reused for every long press; only the visibility of the mark-read
	 * row changes between shows.
	 */
	private Dialog mPop = null;
	
	private LinearLayout ll_mark_read,ll_mark_del,ll_mark_cancel;
	private RelativeLayout rl_mark_line;
	private View mView;
	
	/**
	 * Key of the last clicked or long-pressed row; the popup buttons act on whatever it holds, so
	 * it must be set before mPop is shown.
	 */
	private String src = "";
	private String flag = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_order);
		mactivity = this;
		// No list is loaded here; onResume runs after onCreate and calls setContent.
		init();
		initpopu();
	}
	
	private void init() {
		userspf = getSharedPreferences("user", MODE_PRIVATE);
		accountId = userspf.getString("accountId", "");
		
		db = new RemindDBHelper(mactivity);
		
		btn_remind_order_back = (Button) findViewById(R.id.btn_remind_order_back);
		text_remind_order_del = (TextView) findViewById(R.id.text_remind_order_del);
		listview = (ListViewHeaderRefresh) findViewById(R.id.listview_remindorder);
		listview.setonHeaderRefreshListener(this);
		
		btn_remind_order_back.setOnClickListener(this);
		text_remind_order_del.setOnClickListener(this);
		
		// Empty placeholder so the list has an adapter before onResume fills it.
		adapter = new RemindOrderAdapter(mactivity, new ArrayList<Map<String,Object>>());
		listview.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows read flags set by an item click once the opened screen
		// is closed.
		setContent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_remind_order_back:
			finish();
			break;
		case R.id.text_remind_order_del:
			AlertDialog.Builder builder = new Builder(mactivity);
			builder.setTitle("清空提示");
			builder.setMessage("确定要清空所有提醒数据吗?");
			builder.setPositiveButton("清空",  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The two-argument delete removes every order reminder for the account, then
					// the list is redrawn.
					db.delete(accountId,SystemConstant.TYPE_ORDER);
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
	
	private void initpopu() {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mInflater.inflate(R.layout.popup_menu_mark, null,true);
		mPop = new Dialog(mactivity);
		mPop.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPop.setContentView(mView);
		
		ll_mark_read = (LinearLayout) mView.findViewById(R.id.ll_mark_read);
		ll_mark_del = (LinearLayout) mView.findViewById(R.id.ll_mark_del);
		ll_mark_cancel = (LinearLayout) mView.findViewById(R.id.ll_mark_cancel);
		rl_mark_line = (RelativeLayout) mView.findViewById(R.id.rl_mark_line);
		
		ll_mark_read.setOnClickListener(new OnClickListener() {  
            public void onClick(View v) {  
                // Marks only the long-pressed item as read, using the src set by the long-click
                // listener.
                db.updateRead(accountId, src, SystemConstant.TYPE_ORDER);
				setContent();
				mPop.dismiss();
            }  
        });  
		ll_mark_del.setOnClickListener(new OnClickListener() {  
            public void onClick(View v) {  
            	// The three-argument delete removes just this src, unlike the clear button.
            	db.delete(accountId, src,SystemConstant.TYPE_ORDER);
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
	 * Posts the type to the delete-feeds URL on a worker thread; the response is not examined, and
	 * del_handler only ends the refresh animation.
	 */
	private void delFees(final String type){
		new Thread(new Runnable() {
			public void run() {
				String url = ASCPUtil.getdeleteFeedsMsgUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("type", type));
				String result = httpSend.sendPostData(url,list);
				Message msg = new Message();
				msg.obj = result;
				del_handler.sendMessage(msg);
			};
		}).start();
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch the list view.
	 */
	Handler del_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listview.onHeaderRefreshComplete();
		};
	};
	
	/**
	 * Builds a new adapter from the store on every call and re-attaches both item listeners, so
	 * listmap always matches the visible rows.
	 */
	private void setContent(){
		listmap = db.queryRemindList(accountId, SystemConstant.TYPE_ORDER);
		adapter = new RemindOrderAdapter(mactivity, listmap);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new onItemClickListener());
		listview.setOnItemLongClickListener(new onItemLongClickListener());
	}
	
	class onItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position 0 is the refresh header
			src = listmap.get(position-1).get("src").toString();
			// Marks the row read before opening it; the list shows this on the next setContent,
			// normally from onResume.
			db.updateRead(accountId, src, SystemConstant.TYPE_ORDER);
			String action = listmap.get(position-1).get("action").toString();
			// Action "1" opens OrderActivity with the taskId taken from src; any other action
			// opens OrderDetailActivity by id.
			if(action.equals("1")){
				Intent intent;
				Bundle bundle;
				intent = new Intent(mactivity,OrderActivity.class);
				bundle = new Bundle();
				bundle.putString("taskId", AppUtil.splitsrc(src));
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				Intent intent;
				Bundle bundle;
				intent = new Intent(mactivity,OrderDetailActivity.class);
				bundle = new Bundle();
				bundle.putString("id", AppUtil.splitsrc(src));
				// Every other extra is blank or zero, and state is 2, so the detail screen
				// receives only the id.
				bundle.putString("accountId", "");
				bundle.putString("accountName", "");
				bundle.putString("cancelTime", "");
				bundle.putString("cancelUser", "");
				bundle.putString("content", "");
				bundle.putString("createTime", "");
				bundle.putString("endTime", "");
				bundle.putString("excuteStatus", "");
				bundle.putString("finishTime", "");
				bundle.putString("finishUser", "");
				bundle.putString("haveZan", "");
				bundle.putString("ifOverTime", "");
				bundle.putString("images", "");
				bundle.putString("imgPath", "");
				bundle.putString("notifier", "");
				bundle.putString("notifierName", "");
				bundle.putString("notifierOrgIds", "");
				bundle.putString("notifierOrgNames", "");
				bundle.putString("sender", "");
				bundle.putString("senderName", "");
				bundle.putString("taskId", "");
				bundle.putString("title", "");
				bundle.putInt("zanCount", 0);
				bundle.putInt("replyCount", 0);
				bundle.putString("replyVos", "");
				bundle.putInt("pos", 0);
				bundle.putInt("state", 2);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
	
	class onItemLongClickListener implements OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			src = listmap.get(position-1).get("src").toString();	
			// An unread count above zero hides the mark-read option and its divider; a count of 0
			// shows them. A value that is not an integer throws NumberFormatException.
			int count = Integer.parseInt(listmap.get(position-1).get("count").toString());
			if(count>0){
				ll_mark_read.setVisibility(View.GONE);
				rl_mark_line.setVisibility(View.GONE);				
			}else{
				ll_mark_read.setVisibility(View.VISIBLE);
				rl_mark_line.setVisibility(View.VISIBLE);
			}
			mPop.show();
			// Returning true consumes the long press, so the list does not deliver an item click
			// when the finger lifts.
			return true;
		}
	}
	
	@Override
	public void onHeaderRefresh() {
		// The fetch starts 500 ms after the pull, posted to the main thread, then moves to a
		// worker thread.
		listview.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadOrderFeeds();
			}
		}, 500);
	}
	
	private void loadOrderFeeds() {
		new Thread(new Runnable() {
			public void run() {
				String url = ASCPUtil.getallFeedsMsgUrl() + "?type="+SystemConstant.TYPE_ORDER;
				httpSend = HttpSend.getInstance(mactivity);
				// The result can be null; order_handler treats null as a failure.
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				order_handler.sendMessage(msg);
			};
		}).start();
	}
	
	Handler order_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			// Each failure branch ends the header refresh itself; only the successful merge leaves
			// that to del_handler after delFees.
			if (result != null) {
				Map<String, Object> maps = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (maps != null) {
					String code = maps.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String map_resultdata = maps.get("data").toString();
						listmap = JsonAnalyze.getInstance().getByJsonArray(map_resultdata);
						if(listmap != null){
							List<Map<String, Object>> li = new ArrayList<Map<String,Object>>();
							for(int i=0;i<listmap.size();i++){
								// An item not yet in the store for this account, src and type is
								// enriched and queued for insert; one already stored only has its
								// unread state updated.
								if(!db.queryContactExist(accountId, listmap.get(i).get("src").toString(),
										listmap.get(i).get("type").toString())){
									Map<String, Object> map = listmap.get(i);
									String flag = map.get("flag").toString();
									String msgTime = "";
									String action = "";
									// The flag field is itself a JSON object; if it does not
									// parse, msgTime and action stay empty strings.
									Map<String, Object> flag_map = JsonAnalyze.getInstance().getbyJsonObject(flag);
									if(flag_map!=null){
										msgTime = flag_map.get("msgTime").toString();
										action = flag_map.get("action").toString();
									}
									map.put("myaccountId", accountId);
									map.put("msgTime", msgTime);
									map.put("action", action);
									// New items start with count 0, which the long-press popup
									// reads.
									map.put("count", 0);
									li.add(map);
								}else{ 
									db.updateUnread(accountId,
											listmap.get(i).get("src").toString(), 
											listmap.get(i).get("type").toString());
								}
							}
							// Only the items from the new-item branch are inserted, so repeated
							// pulls add no duplicates.
							db.insertRemind(li);
							// This query has no type argument, so the action "4" cleanup below
							// scans stored reminders of every type.
							List<Map<String, Object>> list = db.queryRemindList(accountId);
							for(int i=0;i<list.size();i++){
								String action = list.get(i).get("action").toString();
								String src = list.get(i).get("src").toString();
								String type = list.get(i).get("type").toString();
								// An entry with action "4" is deleted together with the entry
								// whose src is AppUtil.splitdelsrc(src), under the same type.
								if(action.equals("4")){
									db.delete(accountId, src, type);
									db.delete(accountId, AppUtil.splitdelsrc(src), type);
								}
							}
							setContent();
							// The list is redrawn before the server delete is sent; the header
							// spinner keeps running until del_handler handles the delete response.
							delFees(SystemConstant.TYPE_ORDER);
						}else{
							setContent();
							listview.onHeaderRefreshComplete();
						}
					}else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						listview.onHeaderRefreshComplete();
						// Ends the refresh first, then calls refreshtoken when the server answers
						// with the fail code.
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
		};
	};
}
