/*
 * Shows the account's notify-type reminders from the local RemindDBHelper store in a
 * pull-to-refresh list. A header pull fetches feeds from the server on a background thread, and
 * notify_handler merges them into the database. It then deletes rows whose action is "4", redraws
 * the list, and calls delFees; del_handler ends the refresh once that call answers. Tapping a row
 * marks it read and opens a details screen. A long press opens a reusable dialog to mark read or
 * delete, and the row's src is shared through a field.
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
import com.lannovik.acsp.software.adapter.RemindNotifyAdapter;
import com.lannovik.acsp.software.db.RemindDBHelper;
import com.lannovik.acsp.software.punch.overtime.OvertimeDetailsActivity;
import com.lannovik.acsp.software.setting.MessageDetailsActivity;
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
 * 通知提醒
 */
public class RemindNotifyActivity extends BaseActivity implements
		View.OnClickListener, ListViewHeaderRefresh.OnHeaderRefreshListener {
	private Button btn_remind_notify_back;
	private TextView text_remind_notify_del;
	private ListViewHeaderRefresh listview;
	private RemindDBHelper db = null;
	private Activity mactivity = null;
	/**
	 * Rows from the latest setContent call; both item listeners index it with position minus one,
	 * treating list position 0 as the refresh header rather than a data row.
	 */
	private List<Map<String, Object>> listmap = null;
	private SharedPreferences userspf = null;// 用户数据库
	/**
	 * Key for every database call; stays empty when the "user" preferences hold no accountId.
	 */
	private String accountId = "";
	private HttpSend httpSend = null;
	private View mView;
	private Dialog mPop;
	private LinearLayout ll_mark_read, ll_mark_del, ll_mark_cancel;
	private RelativeLayout rl_mark_line;
	/**
	 * Written by the item click and long-click listeners and read later by the dialog's read and
	 * delete buttons, so it must be set before mPop is shown.
	 */
	private String src = "";
	private String flag = "";
	private RemindNotifyAdapter adapter = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_notify);
		mactivity = this;
		init();
		initpopu();
	}

	/**
	 * 初始化view
	 */
	private void init() {
		db = new RemindDBHelper(mactivity);
		userspf = getSharedPreferences("user", Context.MODE_PRIVATE);
		accountId = userspf.getString("accountId", "");
		btn_remind_notify_back = (Button) findViewById(R.id.btn_remind_notify_back);
		text_remind_notify_del = (TextView) findViewById(R.id.text_remind_notify_del);
		listview = (ListViewHeaderRefresh) findViewById(R.id.listview_remindnotify);
		listview.setonHeaderRefreshListener(this);

		btn_remind_notify_back.setOnClickListener(this);
		text_remind_notify_del.setOnClickListener(this);
	}

	/**
	 * Reloading here makes the list show read marks made before a details screen was opened.
	 */
	protected void onResume() {
		super.onResume();
		setContent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_remind_notify_back:
			finish();
			break;
		case R.id.text_remind_notify_del:
			// Clearing asks for confirmation first and removes only the local notify rows for this
			// account; nothing is sent to the server.
			AlertDialog.Builder builder = new AlertDialog.Builder(mactivity);
			builder.setTitle("清空提示");
			builder.setMessage("确定要清空所有提醒数据吗?");
			builder.setPositiveButton("清空", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					db.delete(accountId, SystemConstant.TYPE_NOTIFY);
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

	/**
	 * 初始化popup对话框
	 */
	private void initpopu() {
		// The dialog is built once and reused; each long press only toggles which of its options
		// are visible before showing it.
		mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_menu_mark, null, true);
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
				db.updateRead(accountId, src, SystemConstant.TYPE_NOTIFY);
				// setContent rebuilds the adapter from the database, so the row's new read state
				// is displayed before the dialog closes.
				setContent();
				mPop.dismiss();
			}
		});
		ll_mark_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes only the row matching the src saved by the last long press.
				db.delete(accountId, src, SystemConstant.TYPE_NOTIFY);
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
	 * 删除服务器上提醒数据
	 */
	private void delFees(final String type) {
		// Runs only after a successful fetch has been merged locally; the response is not
		// inspected, because del_handler only ends the refresh animation.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url;
				url = ASCPUtil.getdeleteFeedsMsgUrl();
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
	 * 填充listview内容
	 */
	private void setContent() {
		// Each call builds a fresh adapter and fresh listeners from a new query, replacing
		// listmap, so positions always refer to the current rows.
		listmap = db.queryRemindList(accountId, SystemConstant.TYPE_NOTIFY);
		adapter = new RemindNotifyAdapter(mactivity, listmap);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new onItemClickListener());
		listview.setOnItemLongClickListener(new onItemLongClickListener());
	}

	@Override
	public void onHeaderRefresh() {
		// Waits 500 ms after the pull before starting the network fetch.
		listview.postDelayed(new Runnable() {
			public void run() {
				loadNotifyFeeds();
			}
		}, 500);
	}

	/**
	 * 拉取所有提醒数据接口
	 */
	private void loadNotifyFeeds() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url;
				url = ASCPUtil.getallFeedsMsgUrl() + "?type=" + SystemConstant.TYPE_NOTIFY;
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				notify_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Handler created with the activity, so its messages are handled on the main thread and may
	 * touch the list and database directly. Every failure branch ends the refresh here; on success
	 * the refresh is ended by del_handler instead.
	 */
	Handler notify_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						List<Map<String, Object>> listmap = JsonAnalyze.getInstance().getByJsonArray(data);
						if (listmap != null) {
							List<Map<String, Object>> li = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < listmap.size(); i++) {
								// A feed counts as new when no row exists for this account, src
								// and type; otherwise the existing row's unread state is updated
								// and the feed is not inserted again.
								if (!db.queryContactExist(accountId, listmap.get(i).get("src").toString(), listmap.get(i).get("type").toString())) {
									Map<String, Object> map_ = listmap.get(i);
									String flag = map_.get("flag").toString();
									String msgTime = "";
									String action = "";
									// The flag field is itself a JSON object string holding
									// msgTime and action; if it does not parse, both stay empty
									// strings.
									Map<String, Object> map_1 = JsonAnalyze.getInstance().getbyJsonObject(flag);
									if (map_1 != null) {
										msgTime = map_1.get("msgTime").toString();
										action = map_1.get("action").toString();
									}
									map_.put("myaccountId", accountId);
									map_.put("msgTime", msgTime);
									map_.put("action", action);
									// New rows start with a count of 0 before insertion.
									map_.put("count", 0);
									li.add(map_);
								} else {
									db.updateUnread(accountId, listmap.get(i).get("src").toString(), listmap.get(i).get("type").toString());
								}
							}
							db.insertRemind(li);
							// This query covers all reminder types for the account, not only
							// notify, so action "4" rows of any type are removed.
							List<Map<String, Object>> list = db.queryRemindList(accountId);
							for (int i = 0; i < list.size(); i++) {
								String action = list.get(i).get("action").toString();
								String src = list.get(i).get("src").toString();
								String type = list.get(i).get("type").toString();
								if (action.equals("4")) {
									db.delete(accountId, src, type);
									// Also removes the row whose src is derived from this one by
									// AppUtil.splitdelsrc, using the same type.
									db.delete(accountId, AppUtil.splitdelsrc(src), type);
								}
							}
							setContent();
							// Starting delFees defers the end of the refresh until the delete
							// request answers.
							delFees(SystemConstant.TYPE_NOTIFY);
						} else {
							listview.onHeaderRefreshComplete();
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						listview.onHeaderRefreshComplete();
						// A RESPONSE_CODE_FAIL reply stops the refresh and calls refreshtoken
						// without retrying the fetch.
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

	Handler del_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listview.onHeaderRefreshComplete();
		}
	};

	class onItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// The clicked row is marked read locally before navigation, so onResume's reload shows
			// it as read.
			src = listmap.get(position - 1).get("src").toString();
			flag = listmap.get(position - 1).get("flag").toString();
			db.updateRead(accountId, src, SystemConstant.TYPE_NOTIFY);
			String content = "";
			// If flag does not parse, subType stays 1 and content stays empty, so the overtime
			// details screen opens.
			int subType = 1;
			Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(flag);
			if (map != null) {
				content = map.get("content").toString();
				subType = Integer.parseInt(map.get("subType").toString());
			}
			// Subtypes 1 and 2 open overtime details with AppUtil.splitsrc(src); any other value,
			// for example 3, opens the generic message screen with the flag's content and a time
			// of 0.
			if (subType == 1 || subType == 2) {// 申请加班
				Intent intent = new Intent(mactivity, OvertimeDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("subType", subType);
				bundle.putString("src", AppUtil.splitsrc(src));
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mactivity, MessageDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("state", 2);
				bundle.putString("title", "通知提醒");
				bundle.putString("description", content);
				bundle.putLong("time", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	class onItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			src = listmap.get(position - 1).get("src").toString();
			int count = Integer.parseInt(listmap.get(position - 1).get("count").toString());
			// A count above 0 hides the mark-read option and its divider line; a count of 0 or
			// less shows both.
			if (count > 0) {
				ll_mark_read.setVisibility(View.GONE);
				rl_mark_line.setVisibility(View.GONE);
			} else {
				ll_mark_read.setVisibility(View.VISIBLE);
				rl_mark_line.setVisibility(View.VISIBLE);
			}
			mPop.show();
			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}
	}
}
