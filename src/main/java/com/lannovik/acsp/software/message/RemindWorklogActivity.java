/*
 * Shows the signed-in account's worklog reminders, which are kept in a local RemindDBHelper store,
 * and lets the user pull the list down to fetch new ones from the server. setContent reloads the
 * list from the database on every resume and after every change, so the list only ever shows what
 * the database holds. A pull starts loadWorklogFeeds on a background thread, and its result
 * reaches worklog_handler on the main thread. That handler merges new items into the database,
 * drops rows whose action is "4", redraws the list, then posts the type to the delete-feeds URL
 * through delFees. The shared field src carries the tapped or long-pressed row's key from the list
 * listeners to the popup's mark-read and delete buttons.
 */
package com.lannovik.acsp.software.message;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.RemindWorklogAdapter;
import com.lannovik.acsp.software.db.RemindDBHelper;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh.OnHeaderRefreshListener;
import com.lannovik.acsp.software.worklog.WorklogDetailsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own click listener for the back and clear-all controls and receives pull events from
 * the list header.
 */
@SuppressLint("InflateParams")
public class RemindWorklogActivity extends BaseActivity implements
		OnClickListener, OnHeaderRefreshListener {

	private Button btn_remind_worklog_back;
	private TextView text_remind_worklog_del;
	private ListViewHeaderRefresh listview;

	private RemindDBHelper db = null;
	private Activity mactivity = null;
	/**
	 * Rows from the last setContent query; a list position minus one indexes into it, because the
	 * refresh header takes position 0.
	 */
	private List<Map<String, Object>> listmap = null;
	private SharedPreferences userspf = null;
	/**
	 * Read once in init from the "user" preferences and stays empty if nothing is stored; every
	 * database call is scoped by it.
	 */
	private String accountId = "";
	private HttpSend httpSend = null;
	private Dialog mPop = null;
	private View mView;
	private LinearLayout ll_mark_read, ll_mark_del, ll_mark_cancel;
	private RelativeLayout rl_mark_line;
	/**
	 * Key of the row last clicked or long-pressed; the popup's read and delete actions act on it,
	 * so it must be set before mPop is shown.
	 */
	private String src = "";
	private String flag = "";
	private RemindWorklogAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_worklog);
		mactivity = RemindWorklogActivity.this;
		// init must run first because setContent, called from onResume, needs db, accountId and
		// listview.
		init();
		initpopu();
	}

	private void init() {

		db = new RemindDBHelper(mactivity);
		userspf = getSharedPreferences("user", Context.MODE_PRIVATE);
		accountId = userspf.getString("accountId", "");
		btn_remind_worklog_back = (Button) findViewById(R.id.btn_remind_worklog_back);
		text_remind_worklog_del = (TextView) findViewById(R.id.text_remind_worklog_del);
		listview = (ListViewHeaderRefresh) findViewById(R.id.listview_remindworklog);
		listview.setonHeaderRefreshListener(this);

		btn_remind_worklog_back.setOnClickListener(this);
		text_remind_worklog_del.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means a row marked read just before opening the details screen
		// shows as read on return.
		setContent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_remind_worklog_back:
			finish();
			break;
		case R.id.text_remind_worklog_del:
			AlertDialog.Builder builder = new AlertDialog.Builder(mactivity);
			builder.setTitle("清空提示");
			builder.setMessage("确定要清空所有提醒数据吗?");
			builder.setPositiveButton("清空",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Removes the account's worklog reminders, then reloads so the list
							// comes back empty.
							db.delete(accountId, SystemConstant.TYPE_WORKLOG);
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
		// 自定义布局方式，获取视图并实例化组件
		mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popup_menu_mark, null, true);
		// One Dialog is built here and reused; each long press only toggles its entries and shows
		// it again.
		mPop = new Dialog(this);
		mPop.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPop.setContentView(mView);
		ll_mark_read = (LinearLayout) mView.findViewById(R.id.ll_mark_read);
		ll_mark_del = (LinearLayout) mView.findViewById(R.id.ll_mark_del);
		ll_mark_cancel = (LinearLayout) mView.findViewById(R.id.ll_mark_cancel);
		rl_mark_line = (RelativeLayout) mView.findViewById(R.id.rl_mark_line);

		ll_mark_read.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks read whichever src the last long press stored, then reloads and closes.
				db.updateRead(accountId, src, SystemConstant.TYPE_WORKLOG);
				setContent();
				mPop.dismiss();
			}
		});
		ll_mark_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletes only the row keyed by the stored src, within the worklog type.
				db.delete(accountId, src, SystemConstant.TYPE_WORKLOG);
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
	 * Posts the type on a new thread and hands the raw response to del_handler on the main thread.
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
	 * Created on the main thread, so its messages run there and it may touch the list; it stops
	 * the header refresh once the delete request returns.
	 */
	Handler del_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			listview.onHeaderRefreshComplete();
			String result = (String) msg.obj;
		}
	};

	private void setContent() {

		// Each call runs a fresh query and builds a new adapter, then attaches both listeners
		// again; the listeners read listmap when tapped.
		listmap = db.queryRemindList(accountId, SystemConstant.TYPE_WORKLOG);
		adapter = new RemindWorklogAdapter(mactivity, listmap);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new onItemClickListener());
		listview.setOnItemLongClickListener(new onItemLongClickListener());
	}

	@Override
	public void onHeaderRefresh() {

		// Waits 500 ms on the main thread before starting the network load.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadWorklogFeeds();
			}
		}, 500);
	}

	private void loadWorklogFeeds() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				// Only feeds of the worklog type are requested, through the query parameter.
				String url = ASCPUtil.getallFeedsMsgUrl() + "?type="
						+ SystemConstant.TYPE_WORKLOG;
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendGetData(url);

				Message msg = new Message();
				msg.obj = result;
				worklog_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Each branch that stops short of the merge ends the header refresh itself; on success that is
	 * left to del_handler after delFees returns.
	 */
	Handler worklog_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String result = (String) msg.obj;
			if (result != null) {

				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					// On the fail code the refresh stops and refreshtoken is called; any other
					// code only stops the refresh.
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {

						String data = map.get("data").toString();
						List<Map<String, Object>> listmap = JsonAnalyze
								.getInstance().getByJsonArray(data);
						if (listmap != null) {

							// Collects only items whose src and type are not yet stored, so
							// fetching the same item again inserts no duplicate; known items go
							// through updateUnread instead.
							List<Map<String, Object>> li = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < listmap.size(); i++) {
								if (!db.queryContactExist(accountId, listmap
										.get(i).get("src").toString(), listmap
										.get(i).get("type").toString())) {
									Map<String, Object> map_ = listmap.get(i);
									// flag holds a nested JSON object; its msgTime and action are
									// copied onto the item and stay empty strings when it does not
									// parse.
									String flag = map_.get("flag").toString();
									String msgTime = "", action = "";
									Map<String, Object> map_1 = JsonAnalyze
											.getInstance().getbyJsonObject(
													flag);
									if (map_1 != null) {
										msgTime = map_1.get("msgTime")
												.toString();
										action = map_1.get("action").toString();
									}
									map_.put("myaccountId", accountId);
									map_.put("msgTime", msgTime);
									map_.put("action", action);
									// New rows start with count 0, which makes the long-press menu
									// show its mark-read entry.
									map_.put("count", 0);
									li.add(map_);
								} else {
									db.updateUnread(
											accountId,
											listmap.get(i).get("src").toString(),
											listmap.get(i).get("type")
													.toString());
								}
							}
							db.insertRemind(li);
							// This sweep reads the account's reminders without the type filter;
							// each with action "4" is deleted, along with the row keyed by
							// AppUtil.splitdelsrc(src) of the same type.
							List<Map<String, Object>> list = db
									.queryRemindList(accountId);
							for (int i = 0; i < list.size(); i++) {
								String action = list.get(i).get("action")
										.toString();
								String src = list.get(i).get("src").toString();
								String type = list.get(i).get("type")
										.toString();
								if (action.equals("4")) {
									db.delete(accountId, src, type);
									db.delete(accountId,
											AppUtil.splitdelsrc(src), type);
								}
							}
							// The redraw comes before delFees, so the list shows the merged rows
							// whatever the delete request returns.
							setContent();
							delFees(SystemConstant.TYPE_WORKLOG);
						} else {
							listview.onHeaderRefreshComplete();
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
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

	class onItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// position 0 is the refresh header
			src = listmap.get(position - 1).get("src").toString();
			// Marked read before the details screen opens; onResume reloads the list when the user
			// comes back.
			db.updateRead(accountId, src, SystemConstant.TYPE_WORKLOG);
			Intent intent = new Intent(mactivity, WorklogDetailsActivity.class);
			Bundle bundle = new Bundle();
			// Only the id, cut from src by AppUtil.splitsrc, carries data; the other extras are
			// passed as empty strings and zeros.
			bundle.putString("id", AppUtil.splitsrc(src));
			bundle.putString("author", "");
			bundle.putString("authorName", "");
			bundle.putString("imgPath", "");
			bundle.putString("dailytype", "");
			bundle.putString("dailytime", "");
			bundle.putString("createtime", "");
			bundle.putString("content1", "");
			bundle.putString("content2", "");
			bundle.putString("content3", "");
			bundle.putString("images", "");
			bundle.putString("haveZan", "");
			bundle.putInt("replyCount", 0);
			bundle.putInt("praiseCount", 0);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	class onItemLongClickListener implements
			android.widget.AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Stores the row's key for the popup buttons before the dialog is shown.
			src = listmap.get(position - 1).get("src").toString();
			int count = Integer.parseInt(listmap.get(position - 1).get("count")
					.toString());
			// A count above 0 hides the mark-read entry and its divider: count 2 leaves only
			// delete and cancel, while count 0 shows all three.
			if (count > 0) {
				ll_mark_read.setVisibility(View.GONE);
				rl_mark_line.setVisibility(View.GONE);
			} else {
				ll_mark_read.setVisibility(View.VISIBLE);
				rl_mark_line.setVisibility(View.VISIBLE);
			}

			mPop.show();
			// Returning true consumes the long press.
			return true;
		}

	}
}
