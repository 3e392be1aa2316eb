/*
 * Shows the attendance-type reminders stored in a local reminder database for the signed-in
 * account, and lets the user open, mark as read, delete or clear them. onResume rebuilds the list
 * from the database each time. Pulling the list header starts a background GET whose result goes
 * to atten_handler, which merges new items into the database, prunes rows whose action is "4",
 * redraws, and then calls delFees to post the same type to a second URL. A long-press stores the
 * chosen src in a field that the popup buttons later read, and tapping an item opens
 * PunchCardLocusActivity with details taken from that item's flag JSON.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.RemindAttenAdapter;
import com.lannovik.acsp.software.db.RemindDBHelper;
import com.lannovik.acsp.software.punch.PunchCardLocusActivity;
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

public class RemindAttenActivity extends BaseActivity implements
		View.OnClickListener, ListViewHeaderRefresh.OnHeaderRefreshListener {

	// 控件变量
	private Button btn_remind_atten_back;
	private TextView text_remind_atten_del;
	private ListViewHeaderRefresh listview;
	private View mView;
	private LinearLayout ll_mark_read;
	private LinearLayout ll_mark_del;
	private LinearLayout ll_mark_cancel;
	private RelativeLayout rl_mark_line;

	/**
	 * Every read and write below goes through this helper, keyed by accountId and, mostly, by
	 * SystemConstant.TYPE_ATTEN.
	 */
	private RemindDBHelper db = null;
	private Activity mactivity = null;
	private List<Map<String, Object>> listmap = null;
	private SharedPreferences userspf = null;
	/**
	 * Read once in init from the "user" preferences and falls back to an empty string when the key
	 * is absent.
	 */
	private String accountId = "";
	private HttpSend httpSend = null;
	/**
	 * Built once in initpopu and reused for every long-press, so its buttons act on whatever src
	 * holds when they are clicked.
	 */
	private Dialog mPop = null;
	/**
	 * Shared between the list listeners and the popup buttons: a click or long-press sets it
	 * before the popup acts on it.
	 */
	private String src = "";
	private String flag = "";

	private RemindAttenAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_atten);
		mactivity = this;
		// init must run before onResume, because setContent relies on db, accountId and listview
		// being assigned.
		init();
		initpopu();
	}

	// 初始化控件
	private void init() {
		db = new RemindDBHelper(mactivity);
		userspf = getSharedPreferences("user", MODE_PRIVATE);
		accountId = userspf.getString("accountId", "");
		btn_remind_atten_back = (Button) findViewById(R.id.btn_remind_atten_back);
		text_remind_atten_del = (TextView) findViewById(R.id.text_remind_atten_del);
		listview = (ListViewHeaderRefresh) findViewById(R.id.listview_remindatten);
		listview.setonHeaderRefreshListener(this);
		// 设置点击事件
		btn_remind_atten_back.setOnClickListener(this);
		text_remind_atten_del.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on every resume makes the list show the read mark that onItemClick wrote just
		// before leaving for the next screen.
		setContent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_remind_atten_back:
			finish();
			break;
		case R.id.text_remind_atten_del:
			AlertDialog.Builder builder = new AlertDialog.Builder(mactivity);
			builder.setTitle("清空提示");
			builder.setMessage("确定要清空所有提醒数据吗?");
			builder.setPositiveButton("清空", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Removes every attendance reminder for this account, and setContent then
					// redraws from the now empty query result.
					db.delete(accountId, SystemConstant.TYPE_ATTEN);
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
		mView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popup_menu_mark, null, true);
		mPop = new Dialog(mactivity);
		mPop.requestWindowFeature(1);
		mPop.setContentView(mView);
		ll_mark_read = (LinearLayout) mView.findViewById(R.id.ll_mark_read);
		ll_mark_del = (LinearLayout) mView.findViewById(R.id.ll_mark_del);
		ll_mark_cancel = (LinearLayout) mView.findViewById(R.id.ll_mark_cancel);
		rl_mark_line = (RelativeLayout) mView.findViewById(R.id.rl_mark_line);
		ll_mark_read.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks only the reminder whose src was saved by the long-press that opened this
				// popup.
				db.updateRead(accountId, src,
						SystemConstant.TYPE_ATTEN);
				setContent();
				mPop.dismiss();
			}
		});
		ll_mark_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				db.delete(accountId, src, SystemConstant.TYPE_ATTEN);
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

	/**
	 * Used only to stop the header refresh after delFees finishes; the response in msg.obj is not
	 * read.
	 */
	Handler del_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listview.onHeaderRefreshComplete();
		}

	};

	/**
	 * Runs the network POST on a new thread and hands the result to del_handler, which runs its
	 * handleMessage on the thread that created it.
	 */
	private void delFees(final String type) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = ASCPUtil.getdeleteFeedsMsgUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("type", type));
				String result = httpSend.sendPostData(url, list); 
				Message msg = new Message();
				msg.obj = result;
				del_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Creates a new adapter on each call and reattaches both listeners, and replaces the listmap
	 * field, so the row lookups in the listeners always index the list that is currently shown.
	 */
	private void setContent() {
		listmap = db.queryRemindList(accountId,
				SystemConstant.TYPE_ATTEN);
		adapter = new RemindAttenAdapter(mactivity, listmap);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new onItemClickListener());
		listview.setOnItemLongClickListener(new onItemLongClickListener());
	}

	@Override
	public void onHeaderRefresh() {
		// Waits 500 ms on the list's message queue before starting the fetch thread.
		listview.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadAttenFeeds();
			}
		}, 500);
	}

	private void loadAttenFeeds() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = ASCPUtil.getallFeedsMsgUrl() + "?type="
						+ SystemConstant.TYPE_ATTEN;
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendGetData(url); 
				Message msg = new Message();
				msg.obj = result;
				atten_handler.sendMessage(msg);
			}
		}).start();
	}

	Handler atten_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every failure branch calls onHeaderRefreshComplete so the header stops refreshing;
			// on success the header is only completed later, by del_handler after delFees returns.
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data")
								.toString();
						List<Map<String, Object>> listmap = JsonAnalyze
								.getInstance().getByJsonArray(data);
						if (listmap != null) {
							List<Map<String, Object>> li = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < listmap.size(); i++) {
								// Reminders already stored for this src and type are not inserted
								// again; their unread state is updated instead.
								if (!db.queryContactExist(accountId, listmap
										.get(i).get("src").toString(), listmap
										.get(i).get("type").toString())) {
									Map<String, Object> map_ = listmap.get(i);
									String flag = map_.get("flag")
											.toString();
									// msgTime and action stay empty when the flag string does not
									// parse as a JSON object.
									String msgTime = "";
									String action = "";// 动态类型
									Map<String, Object> map_1 = JsonAnalyze
											.getInstance().getbyJsonObject(flag);
									if (map_1 != null) {
										msgTime = map_1.get("msgTime")
												.toString();
										action = map_1.get("action")
												.toString();
									}
									// Each new row is stamped with the local account, the time and
									// action from its flag JSON, and a count of 0 before
									// insertion.
									map_.put("myaccountId", accountId);
									map_.put("msgTime", msgTime);
									map_.put("action", action);
									map_.put("count", 0);
									li.add(map_);
								} else {
									db.updateUnread(accountId, listmap.get(i)
											.get("src").toString(), listmap
											.get(i).get("type").toString());
								}
							}
							// li may be empty when every fetched item already existed.
							db.insertRemind(li);
							// This query passes no type, so the pruning below scans this account's
							// reminders of all types, not only attendance ones.
							List<Map<String, Object>> list = db
									.queryRemindList(accountId);
							for (int i = 0; i < list.size(); i++) {
								String action = list.get(i).get("action")
										.toString();
								String src = list.get(i).get("src").toString();
								String type = list.get(i).get("type")
										.toString();
								// A row with action "4" is deleted together with the row whose src
								// is AppUtil.splitdelsrc(src) for the same type.
								if (action.equals("4")) {
									db.delete(accountId, src, type);
									db.delete(accountId,
											AppUtil.splitdelsrc(src), type);
								}
							}
							setContent();
							delFees(SystemConstant.TYPE_ATTEN);
						} else {
							listview.onHeaderRefreshComplete();
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// On the fail code the refresh is ended first and then refreshtoken is
						// called.
						listview.onHeaderRefreshComplete();
						refreshtoken();
					} else {
						listview.onHeaderRefreshComplete();
					}
				} else {
					listview.onHeaderRefreshComplete();
				}
			} else {
				listview.onHeaderRefreshComplete();
			}
		}

	};

	class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Positions are offset by one from listmap, so the row at position 1 maps to listmap
			// index 0.
			src = listmap.get(position - 1).get("src").toString();
			flag = listmap.get(position - 1).get("flag")
					.toString();
			// Marked read before navigating, so the list is correct when onResume redraws it on
			// return.
			db.updateRead(accountId, src, SystemConstant.TYPE_ATTEN);
			String uid = "";
			String userName = "";
			int year = 0;
			int month = 0;
			int date = 0;
			Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(
					flag);
			if (map != null) {
				uid = map.get("uid").toString();
				userName = map.get("userName").toString();
				String time = map.get("msgTime").toString();
				// The first four characters of msgTime are parsed as the year, the next two as the
				// month and the next two as the day. A blank time leaves all three at 0.
				if (!AppUtil.isTrimempty(time)) {
					year = Integer.parseInt(time.substring(0, 4));
					month = Integer.parseInt(time.substring(4, 6));
					date = Integer.parseInt(time.substring(6, 8));
				}
			}
			Intent intent = new Intent(mactivity, PunchCardLocusActivity.class);
			Bundle bundle = new Bundle();
			// The target screen receives the uid from the flag JSON, not the local accountId.
			bundle.putString("accountId", uid);
			bundle.putString("accountName", userName);
			bundle.putInt("year", year);
			bundle.putInt("month", month);
			bundle.putInt("type", 2);
			bundle.putInt("date", date);
			bundle.putInt("choosetab", 2);
			bundle.putBoolean("showflag", false);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}

	class onItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			src = listmap.get(position - 1).get("src").toString();
			// count is parsed from the row map, and a non-numeric value would throw
			// NumberFormatException here.
			int count = Integer.parseInt(listmap.get(position - 1)
					.get("count").toString());
			// Rows with a positive count hide the mark-read option and its divider line; rows with
			// count 0 show both.
			if (count > 0) {
				ll_mark_read.setVisibility(View.GONE);
				rl_mark_line.setVisibility(View.GONE);
			} else {
				ll_mark_read.setVisibility(View.VISIBLE);
				rl_mark_line.setVisibility(View.VISIBLE);
			}
			mPop.show();
			// Returning true consumes the long-press so the normal item click is not also
			// delivered.
			return true;
		}

	}

}
