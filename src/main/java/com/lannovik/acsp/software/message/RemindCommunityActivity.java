/*
 * Shows the current account's stored community reminders in a pull-to-refresh list and lets the
 * user open, mark read, delete or clear them. The list is rebuilt from RemindDBHelper by
 * setContent, which runs on every resume and after each local change. A pull starts a background
 * GET for feed messages. community_handler merges them into the database on the UI thread, then
 * asks the server to delete what it sent. The refresh indicator closes when that delete reply
 * arrives, or at once when any earlier step fails. A long press stores the row's src, which the
 * popup menu's actions then use.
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
import com.lannovik.acsp.software.adapter.RemindCommunityAdapter;
import com.lannovik.acsp.software.community.CommunityDetailsActivity;
import com.lannovik.acsp.software.db.ArticleDBHelper;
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

/**
 * 提醒社区
 */
public class RemindCommunityActivity extends BaseActivity implements OnClickListener, OnHeaderRefreshListener {

	private Button btn_remind_community_back;// 返回按钮
	private ListViewHeaderRefresh listview;// 提醒社区消息列表
	/**
	 * Holds the rows last read by setContent; the item listeners index into it, so it must match
	 * the adapter currently set on the list.
	 */
	private List<Map<String, Object>> listmap = null;// 列表数据
	private Activity mactivity = null;
	private RemindDBHelper db = null;// 提醒数据库
	private ArticleDBHelper db_article = null;// 文章数据库
	private SharedPreferences userspf = null;
	/**
	 * Stays empty if no accountId was saved under the "user" preferences, and every database call
	 * then uses the empty string as the account key.
	 */
	private String accountId = "";
	private TextView text_remind_community_del;// "清空"按钮

	private HttpSend httpSend = null;
	/**
	 * Built once in initpopu and reused for every long press; only its mark-read row is shown or
	 * hidden per item.
	 */
	private Dialog mPop = null;// 弹出菜单
	private View mView;// 处理删除已读的弹出菜单
	private LinearLayout ll_mark_read, ll_mark_del, ll_mark_cancel;
	private RelativeLayout rl_mark_line;// 标记已读的横线
	/**
	 * Written by the item click and long-click listeners before any popup action runs; the
	 * mark-read and delete rows act on whatever value it holds at that moment.
	 */
	private String src = "";// 当前点击或长按消息的src
	private String flag = "";

	private RemindCommunityAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_community);
		mactivity = this;
		init();
		initpopu();
	}

	/**
	 * 初始化
	 */
	private void init() {
		db = new RemindDBHelper(mactivity);
		db_article = new ArticleDBHelper(mactivity);
		userspf = getSharedPreferences("user", Context.MODE_PRIVATE);
		accountId = userspf.getString("accountId", "");
		btn_remind_community_back = (Button) findViewById(R.id.btn_remind_community_back);
		text_remind_community_del = (TextView) findViewById(R.id.text_remind_community_del);
		listview = (ListViewHeaderRefresh) findViewById(R.id.listview_remindcommunity);
		// Pull gestures on the list call back into onHeaderRefresh.
		listview.setonHeaderRefreshListener(this);

		btn_remind_community_back.setOnClickListener(this);
		text_remind_community_del.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate also picks up read states changed while
		// CommunityDetailsActivity was in front.
		setContent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_remind_community_back:// 返回按钮
			finish();
			break;
		case R.id.text_remind_community_del:// "清空"按钮
			AlertDialog.Builder builder = new AlertDialog.Builder(mactivity);
			builder.setTitle("清空提示");
			builder.setMessage("确定要清空所有提醒数据吗?");
			builder.setPositiveButton("清空", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Removes every community-type reminder for this account, then redraws so the
					// now empty list shows.
					db.delete(accountId, SystemConstant.TYPE_COMMUNITY);
					setContent();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		}
	}

	/**
	 * 初始化弹出菜单
	 */
	private void initpopu() {
		mView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_menu_mark, null, true);
		mPop = new Dialog(mactivity);
		mPop.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPop.setContentView(mView);
		ll_mark_read = (LinearLayout) mView.findViewById(R.id.ll_mark_read);
		ll_mark_del = (LinearLayout) mView.findViewById(R.id.ll_mark_del);
		ll_mark_cancel = (LinearLayout) mView.findViewById(R.id.ll_mark_cancel);
		rl_mark_line = (RelativeLayout) mView.findViewById(R.id.rl_mark_line);

		ll_mark_read.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks only the entry whose src was stored by the long press, then reloads so the
				// row's read state is redrawn.
				db.updateRead(accountId, src, SystemConstant.TYPE_COMMUNITY);
				setContent();
				mPop.dismiss();
			}
		});
		ll_mark_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				db.delete(accountId, src, SystemConstant.TYPE_COMMUNITY);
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
	 * 清空消息
	 */
	private void delFees(final String type) {
		Thread del_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Called only after a successful merge; the reply body is not inspected, so the
				// message just signals that the refresh can finish.
				String url = ASCPUtil.getdeleteFeedsMsgUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("type", type));
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				del_handler.sendMessage(msg);
			}
		});
		del_thread.start();
	}

	/**
	 * 加载列表数据
	 */
	private void setContent() {
		// Reads only community-type rows and replaces the adapter and both listeners each time
		// rather than updating the existing adapter.
		listmap = db.queryRemindList(accountId, SystemConstant.TYPE_COMMUNITY);
		adapter = new RemindCommunityAdapter(mactivity, listmap);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new onItemClickListener());
		listview.setOnItemLongClickListener(new onItemLongClickListener());
	}

	/**
	 * 下啦刷新的时候回调
	 */
	@Override
	public void onHeaderRefresh() {
		// Waits 500 ms on the list's message queue before the network thread starts.
		listview.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 读取社区未读消息
				loadCommunityFeeds();
			}
		}, 500);
	}

	/**
	 * 读取社区未读消息
	 */
	private void loadCommunityFeeds() {
		Thread community_thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Asks the server for community messages only; the request runs off the UI thread
				// and the raw reply, possibly null, is handed to community_handler.
				String url = ASCPUtil.getallFeedsMsgUrl() + "?type=" + SystemConstant.TYPE_COMMUNITY;
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				community_handler.sendMessage(msg);
			}
		});
		community_thread.start();
	}

	/**
	 * Created on the main thread as an activity field, so handleMessage runs there and can touch
	 * the list and database after the background fetch.
	 */
	Handler community_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			// A null reply, unparsable JSON, a code that is not RESPONSE_CODE_OK, or a data array
			// that cannot be parsed each only closes the refresh indicator.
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
								// A message whose src and type are not stored yet is queued for
								// insertion; one already stored only has its unread state updated
								// instead of being inserted twice.
								if (!db.queryContactExist(accountId, listmap.get(i).get("src").toString(), listmap.get(i).get("type").toString())) {
									Map<String, Object> map_ = listmap.get(i);
									String flag = map_.get("flag").toString();
									String msgTime = "";
									String action = "";
									// The flag value is itself JSON; when it cannot be parsed,
									// msgTime and action stay empty strings.
									Map<String, Object> map_1 = JsonAnalyze.getInstance().getbyJsonObject(flag);
									if (map_1 != null) {
										msgTime = map_1.get("msgTime").toString();
										action = map_1.get("action").toString();
									}
									map_.put("myaccountId", accountId);
									map_.put("msgTime", msgTime);
									map_.put("action", action);
									// New rows start with count 0, the value the long-click
									// listener compares against to decide whether to offer mark
									// read.
									map_.put("count", 0);
									li.add(map_);
								} else {
									db.updateUnread(accountId, listmap.get(i).get("src").toString(), listmap.get(i).get("type").toString());
								}
							}
							db.insertRemind(li);
							// Scans all stored reminders of the account, not just community ones.
							// Each row whose action is "4" is removed under its own src and also
							// under the src derived by AppUtil.splitdelsrc.
							List<Map<String, Object>> list = db.queryRemindList(accountId);
							for (int i = 0; i < list.size(); i++) {
								String action = list.get(i).get("action").toString();
								String src = list.get(i).get("src").toString();
								String type = list.get(i).get("type").toString();
								if (action.equals("4")) {
									db.delete(accountId, src, type);
									db.delete(accountId, AppUtil.splitdelsrc(src), type);
								}
							}
							setContent();
							// The refresh indicator stays visible until del_handler receives this
							// request's reply.
							delFees(SystemConstant.TYPE_COMMUNITY);// 删除服务器上的消息
						} else {
							listview.onHeaderRefreshComplete();
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						listview.onHeaderRefreshComplete();
						// Besides closing the indicator, a RESPONSE_CODE_FAIL reply triggers
						// refreshtoken.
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

	// 删除完成后的回调
	Handler del_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes the pull-to-refresh header once the server delete request has returned,
			// whatever its result.
			listview.onHeaderRefreshComplete();
		}
	};

	/**
	 * 点击事件
	 */
	class onItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Rows are read at position - 1, so list position 1 maps to listmap index 0.
			src = listmap.get(position - 1).get("src").toString();
			db.updateRead(accountId, src, SystemConstant.TYPE_COMMUNITY);
			Intent intent = new Intent(mactivity, CommunityDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("position", -1);
			bundle.putString("title", "");
			bundle.putString("authorName", "");
			bundle.putInt("visitNum", 0);
			bundle.putInt("commentCount", 0);
			bundle.putString("modified", "");
			// Only cid carries a real value, taken from src via AppUtil.splitsrc; the other extras
			// are placeholders.
			bundle.putString("cid", AppUtil.splitsrc(src));
			bundle.putString("labels", "");
			bundle.putString("text", "");
			bundle.putString("permanentLink", "");
			bundle.putString("logo", "");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * 长按事件
	 */
	class onItemLongClickListener implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			src = listmap.get(position - 1).get("src").toString();
			// A count above zero hides the mark-read row and its divider; zero or less shows both.
			int count = Integer.parseInt(listmap.get(position - 1).get("count").toString());
			if (count > 0) {
				ll_mark_read.setVisibility(View.GONE);
				rl_mark_line.setVisibility(View.GONE);
			} else {
				ll_mark_read.setVisibility(View.VISIBLE);
				rl_mark_line.setVisibility(View.VISIBLE);
			}
			mPop.show();
			// Returning true consumes the long press, so onItemClick does not also fire for the
			// same touch.
			return true;
		}
	}

}
