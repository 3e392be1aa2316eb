/*
 * Shows approval reminders kept in a local database under two tabs: pending, stored with status
 * "1", and approved, stored with status "5". They belong to the account id read from the "user"
 * preferences. setContent re-reads both lists and rebuilds the adapter; it runs on resume, on each
 * tab switch, after clearing, after each popup action and after a sync. Pulling the list header
 * fetches approval feeds on a worker thread, merges them into the database on the main thread
 * through a Handler, then sends a second request to delete those feeds on the server. The shared
 * src field carries the row chosen by a click or long press into the popup's mark-read and delete
 * actions.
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
import com.lannovik.acsp.software.adapter.RemindApprovalAdapter;
import com.lannovik.acsp.software.db.RemindDBHelper;
import com.lannovik.acsp.software.punch.LeaveRecordsApprovalActivity;
import com.lannovik.acsp.software.punch.overtime.OvertimeApprovalActivity;
import com.lannovik.acsp.software.punch.overtime.OvertimeDetailsActivity;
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
 * 提醒--审批
 */
public class RemindApprovalActivity extends BaseActivity implements
		View.OnClickListener, ListViewHeaderRefresh.OnHeaderRefreshListener {

	private Button btn_remind_approval_back;
	private TextView text_remind_approval_del;
	private ListViewHeaderRefresh listview; // 消息列表

	private LinearLayout ll_remindapproval_tab;
	private LinearLayout ll_remindapproval_tableft; // 左标签
	private LinearLayout ll_remindapproval_tabright; // 右标签
	private TextView text_remindapproval_tableft;
	private TextView text_remindapproval_tabright;

	/**
	 * Both lists are replaced, not refilled, by each setContent call, and the click listeners
	 * index into whichever one matches choosesTab.
	 */
	public List<Map<String, Object>> listmap_pending = new ArrayList<Map<String, Object>>();// 待审批list
	public List<Map<String, Object>> listmap_approved = new ArrayList<Map<String, Object>>();// 已审批list
	private RemindDBHelper db = null;
	private Activity mactivity = null;
	private SharedPreferences userspf = null;
	private String accountId = "";
	private HttpSend httpSend = null;

	private View mView;
	private Dialog mPop = null; // 标记已读Dialog

	private LinearLayout ll_mark_read; // 标记已读
	private LinearLayout ll_mark_del; // 删除
	private LinearLayout ll_mark_cancel; // 取消
	private RelativeLayout rl_mark_line;

	/**
	 * Set by item clicks and long presses and read later by the popup buttons, so the popup acts
	 * on the row whose long press opened it.
	 */
	private String src = "";
	private String flag = "";
	/**
	 * Also picks the stored status: tab 1 reads and clears rows with "1", tab 2 rows with "5"; any
	 * other value leaves the adapter unchanged in setContent.
	 */
	public int choosesTab = 1;// 1表示待审批，2表示已审批

	private RemindApprovalAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_approval);
		mactivity = this;
		init();
		// init runs first because the popup handlers use db and accountId; the popup is built once
		// here and reused by every long press.
		initpopu();
	}

	private void init() {
		db = new RemindDBHelper(mactivity);
		userspf = getSharedPreferences("user", Context.MODE_PRIVATE);
		// Every database call below is keyed on this id, which is empty when none is stored.
		accountId = userspf.getString("accountId", "");

		btn_remind_approval_back = (Button) findViewById(R.id.btn_remind_approval_back);
		text_remind_approval_del = (TextView) findViewById(R.id.text_remind_approval_del);

		ll_remindapproval_tab = (LinearLayout) findViewById(R.id.ll_remindapproval_tab);
		ll_remindapproval_tableft = (LinearLayout) findViewById(R.id.ll_remindapproval_tableft);
		ll_remindapproval_tabright = (LinearLayout) findViewById(R.id.ll_remindapproval_tabright);

		text_remindapproval_tableft = (TextView) findViewById(R.id.text_remindapproval_tableft);
		text_remindapproval_tabright = (TextView) findViewById(R.id.text_remindapproval_tabright);

		listview = (ListViewHeaderRefresh) findViewById(R.id.listview_remindapproval);
		listview.setonHeaderRefreshListener(this);

		btn_remind_approval_back.setOnClickListener(this);
		text_remind_approval_del.setOnClickListener(this);
		ll_remindapproval_tableft.setOnClickListener(this);
		ll_remindapproval_tabright.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the database each time the screen comes back to the foreground, so rows
		// marked read while another screen was open show their new state.
		setContent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_remind_approval_back:
			finish();
			break;
		case R.id.text_remind_approval_del:
			AlertDialog.Builder builder = new AlertDialog.Builder(mactivity);
			builder.setTitle("清空提示");
			if (choosesTab == 1) {
				builder.setMessage("确定要清空所有待批复的数据吗?");
			} else if (choosesTab == 2) {
				builder.setMessage("确定要清空所有已批复的数据吗?");
			}
			builder.setPositiveButton("清空",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clears only the local rows of the visible tab and makes no server
							// call; setContent then shows the emptied list.
							if (choosesTab == 1) {
								db.deleteAction(accountId,
										SystemConstant.TYPE_APPROVAL, "1");
							} else if (choosesTab == 2) {
								db.deleteAction(accountId,
										SystemConstant.TYPE_APPROVAL, "5");
							}
							setContent();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		case R.id.ll_remindapproval_tableft:
			// choosesTab is set before changeTabColor and setContent because both read it.
			choosesTab = 1;
			changeTabColor();
			setContent();
			break;
		case R.id.ll_remindapproval_tabright:
			choosesTab = 2;
			changeTabColor();
			setContent();
			break;
		default:
			break;
		}
	}

	private void initpopu() {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mInflater.inflate(R.layout.popup_menu_mark, null, true);
		mPop = new Dialog(mactivity);

		// The no-title feature has to be requested before setContentView, or Android rejects the
		// request.
		mPop.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPop.setContentView(mView);

		ll_mark_read = (LinearLayout) mView.findViewById(R.id.ll_mark_read);
		ll_mark_del = (LinearLayout) mView.findViewById(R.id.ll_mark_del);
		ll_mark_cancel = (LinearLayout) mView.findViewById(R.id.ll_mark_cancel);
		rl_mark_line = (RelativeLayout) mView.findViewById(R.id.rl_mark_line);

		ll_mark_read.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the long-pressed row read through the shared src and reloads so the list
				// reflects it.
				db.updateRead(accountId, src, SystemConstant.TYPE_APPROVAL);
				setContent();
				mPop.dismiss();
			}
		});

		ll_mark_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				db.delete(accountId, src, SystemConstant.TYPE_APPROVAL);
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
	 * Runs the POST on a worker thread; the response text is handed to del_handler, which ignores
	 * it and only ends the refresh animation.
	 */
	private void delFees(final String type) {
		new Thread(new Runnable() {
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
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch the list view.
	 */
	Handler del_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listview.onHeaderRefreshComplete();
		}
	};

	/**
	 * Queries both statuses on every call even though only one is shown, then attaches a fresh
	 * adapter and new listener objects.
	 */
	private void setContent() {
		listmap_approved = db.queryRemind(accountId, "5",
				SystemConstant.TYPE_APPROVAL);
		listmap_pending = db.queryRemind(accountId, "1",
				SystemConstant.TYPE_APPROVAL);
		if (choosesTab == 1) {
			adapter = new RemindApprovalAdapter(mactivity, listmap_pending,
					choosesTab);
		} else if (choosesTab == 2) {
			adapter = new RemindApprovalAdapter(mactivity, listmap_approved,
					choosesTab);
		}
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new onItemClickListener());
		listview.setOnItemLongClickListener(new onItemLongClickListener());
	}

	@Override
	public void onHeaderRefresh() {
		// Waits 500 ms on the list's own message queue before starting the fetch.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadApprovalFeeds();
			}
		}, 500);
	}

	/**
	 * The GET runs off the main thread, and its raw result, which may be null, is posted to
	 * approval_handler.
	 */
	private void loadApprovalFeeds() {
		new Thread(new Runnable() {
			public void run() {
				String url = ASCPUtil.getallFeedsMsgUrl() + "?type="
						+ SystemConstant.TYPE_APPROVAL;
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				approval_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Each branch ends the header refresh: the failure branches do it directly, and the success
	 * branch does it through delFees and del_handler.
	 */
	Handler approval_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString(); // 返回的代码
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						List<Map<String, Object>> listmap = JsonAnalyze
								.getInstance().getByJsonArray(data);
						if (listmap != null) {
							List<Map<String, Object>> li = new ArrayList<Map<String, Object>>();
							int i;
							// Each fetched item is checked against the database by its src and
							// type; only unseen items are inserted, the rest are set back to
							// unread.
							for (i = 0; i < listmap.size(); i++) {
								if (!db.queryContactExist(
										accountId,
										listmap.get(i).get("src").toString(),
										listmap.get(i).get("type").toString())) {
									Map<String, Object> item = listmap.get(i);

									// flag holds a nested JSON object; msgTime and action stay
									// empty strings when it cannot be parsed.
									String flag = item.get("flag").toString();
									String msgTime = "";
									String action = "";
									Map<String, Object> flagMap = JsonAnalyze
											.getInstance().getbyJsonObject(flag);
									if (flagMap != null) {
										msgTime = flagMap.get("msgTime")
												.toString();
										action = flagMap.get("action")
												.toString();
									}
									item.put("myaccountId", accountId);
									item.put("msgTime", msgTime);
									item.put("action", action);
									// New rows start with count 0, which the long-press menu later
									// reads to decide whether to offer mark-read.
									item.put("count", 0);
									li.add(item);
								} else {
									db.updateUnread(
											accountId,
											listmap.get(i).get("src").toString(),
											listmap.get(i).get("type")
													.toString());
								}
							}
							// Inserts all new items in one call; the list may be empty when every
							// item was already stored.
							db.insertRemind(li);
							List<Map<String, Object>> list = db
									.queryRemindList(accountId);
							// 遍历确认消息
							for (i = 0; i < list.size(); i++) {
								String action = list.get(i).get("action")
										.toString();
								String src = list.get(i).get("src").toString();
								String type = list.get(i).get("type")
										.toString();
								// Action "4" removes the row itself and the row at
								// AppUtil.splitdelsrc(src) of the same type; action "5" on an
								// approval row removes only that other row. Example: a stored
								// approval row with action "5" stays, while the row found by
								// splitdelsrc of its src is deleted.
								if (action.equals("4")) {
									db.delete(accountId, src, type);
									db.delete(accountId,
											AppUtil.splitdelsrc(src), type);
								} else if (action.equals("5") && type.equals(SystemConstant.TYPE_APPROVAL)) {
									db.delete(accountId,
											AppUtil.splitdelsrc(src), type);
								}
							}

							// The list is redrawn before the server delete request, and the
							// refresh animation keeps running until that request returns.
							setContent();
							// 订阅消息接收成功获取服务器数据并读取成功后，删除服务器消息
							delFees(SystemConstant.TYPE_APPROVAL);
						} else {
							listview.onHeaderRefreshComplete();
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// On the fail code refreshtoken is called and the refresh ends without
						// reloading the list.
						refreshtoken();
						listview.onHeaderRefreshComplete();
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

	/**
	 * The selected tab gets the pressed drawable and white text, the other the normal drawable and
	 * black text.
	 */
	private void changeTabColor() {
		if (choosesTab == 1) {
			ll_remindapproval_tableft
					.setBackgroundResource(R.drawable.tab_left_pressed);
			ll_remindapproval_tabright
					.setBackgroundResource(R.drawable.tab_right_normal);

			text_remindapproval_tableft.setTextColor(getResources().getColor(
					R.color.white));
			text_remindapproval_tabright.setTextColor(getResources().getColor(
					R.color.black));
		} else if (choosesTab == 2) {
			ll_remindapproval_tableft
					.setBackgroundResource(R.drawable.tab_left_normal);
			ll_remindapproval_tabright
					.setBackgroundResource(R.drawable.tab_right_pressed);

			text_remindapproval_tableft.setTextColor(getResources().getColor(
					R.color.black));
			text_remindapproval_tabright.setTextColor(getResources().getColor(
					R.color.white));
		}
	}

	/**
	 * 消息列表点击事件
	 */
	class onItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The row index is position minus one, so the first record, at position 1, maps to
			// index 0.
			if (choosesTab == 1) {
				flag = listmap_pending.get(position - 1).get("flag").toString();

				src = listmap_pending.get(position - 1).get("src").toString();
				// The row is marked read before navigating, even when its flag cannot be parsed
				// and no screen opens.
				db.updateRead(accountId, src, SystemConstant.TYPE_APPROVAL);
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(flag);
				if (map != null) {
					// subType "1" opens the leave approval screen and any other value opens the
					// overtime approval screen, both with state 2.
					if (map.get("subType").toString().equals("1")) {
						Intent intent = new Intent(mactivity,
								LeaveRecordsApprovalActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("state", 2);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Intent intent = new Intent(mactivity,
								OvertimeApprovalActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("state", 2);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}

			} else if (choosesTab == 2) {
				flag = listmap_approved.get(position - 1).get("flag")
						.toString();

				src = listmap_approved.get(position - 1).get("src").toString();
				db.updateRead(accountId, src, SystemConstant.TYPE_APPROVAL);
				// Falls back to subType 1 when the flag cannot be parsed, so the details screen
				// still opens.
				int subType = 1;
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(flag);
				if (map != null) {
					subType = Integer.parseInt(map.get("subType").toString());
				}
				Intent intent = new Intent(mactivity,
						OvertimeDetailsActivity.class);
				new Bundle();
				Bundle bundle = new Bundle();
				bundle.putInt("subType", subType);
				// The details screen receives AppUtil.splitsrc(src), not the stored src itself.
				bundle.putString("src", AppUtil.splitsrc(src));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}

	}

	/**
	 * 消息列表长按事件
	 */
	class onItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Both branches set src first so the popup's buttons act on this row.
			if (choosesTab == 1) {
				src = listmap_pending.get(position - 1).get("src").toString();
				int count = Integer.parseInt(listmap_pending.get(position - 1)
						.get("count").toString());
				// A pending row with a count above zero hides the mark-read option and its
				// divider; a count of zero shows them.
				if (count > 0) {
					ll_mark_read.setVisibility(View.GONE);
					rl_mark_line.setVisibility(View.GONE);
				} else {
					ll_mark_read.setVisibility(View.VISIBLE);
					rl_mark_line.setVisibility(View.VISIBLE);
				}
			} else {
				src = listmap_approved.get(position - 1).get("src").toString();
				// Approved rows never offer mark-read, only delete and cancel.
				ll_mark_read.setVisibility(View.GONE);
				rl_mark_line.setVisibility(View.GONE);
			}
			mPop.show();
			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}

	}
}
