/*
 * Lets the user choose a follow-up type from a server list and writes the choice into public
 * fields of another screen. The caller passes the current followid and followname and a state in
 * the extras; state 1 sends the choice to CustomerAddActivity.instance, and state 2 sends it to
 * CustomerListActivity.instance, with an extra all-types row placed first. Loading goes through
 * the list's header refresh: onHeaderRefresh waits 500 ms, loadFollow posts on a worker thread,
 * and follow_handler parses the reply, rebuilds the adapter and attaches the item click listener.
 */
package com.lannovik.acsp.software.customer.manage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.FollowAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class CustomerFollowActivity extends BaseActivity implements
		OnClickListener, OnHeaderRefreshListener {

	private Button btn_follow_back;
	private ListViewHeaderRefresh listview;
	private FollowAdapter adapter = null;
	private List<Map<String, Object>> listmap = null;
	private Activity mactivity = null;
	private HttpSend httpSend = null;
	private String followname = "";
	private String followid = "";
	/**
	 * Overwritten in init; a missing "state" extra reads as 0, so no all-types row is added and a
	 * tap writes to neither screen.
	 */
	private int state = 1;
	private Intent intent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_follow);
		mactivity = this;
		init();

	}

	private void init() {
		intent = getIntent();
		// The extras must be present; getExtras returns null when there are none, and the next
		// line then throws NullPointerException.
		Bundle bundle = intent.getExtras();
		followid = bundle.getString("followid");
		followname = bundle.getString("followname");
		// 1从添加客户列表过来   2从客户列表过来
		state = bundle.getInt("state");

		btn_follow_back = (Button) findViewById(R.id.btn_follow_back);
		listview = (ListViewHeaderRefresh) findViewById(R.id.list_follow);
		listview.setonHeaderRefreshListener(this);
		btn_follow_back.setOnClickListener(this);
		// An empty adapter is set first so the list has one before the first load finishes.
		adapter = new FollowAdapter(mactivity, new ArrayList<Map<String, Object>>(),followid);
		listview.setAdapter(adapter);
		// Starts the first load through the list's own header refresh.
		listview.onHeaderRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_follow_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh() {
		// The 500 ms wait runs on the list's message queue before loadFollow starts its thread.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadFollow();
			}
		}, 500);
	}

	private void loadFollow() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// Sends an empty parameter list, so the reply does not depend on the customer or
				// on the current selection.
				String result = httpSend.sendPostData(
						ASCPUtil.getClientFollowUrl(), list);
				Message msg = new Message();
				msg.obj = result;
				follow_handler.sendMessage(msg);
			}
		}).start();
	}

	Handler follow_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Closes the refresh header before checking the reply, so it closes on every outcome,
			// including a null reply.
			listview.onHeaderRefreshComplete();
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						List<Map<String, Object>> parsed = JsonAnalyze.getInstance().getByJsonArray(
								data);
						if (parsed != null) {
							// A null parse keeps the previous listmap and adapter.
							listmap = parsed;
							//如果是筛选使用跟进类型，需要添加全部选项
							if (state == 2 && listmap.size() > 0) {
								Map<String, Object> map_screen = new HashMap<String, Object>();
								map_screen.put("id", "0");
								map_screen.put("clientfollowname",
										"全部");
								map_screen.put("orgid",
										listmap.get(0).get("orgid")
												.toString());
								map_screen
										.put("orgName",
												listmap.get(0)
														.get("orgName")
														.toString());
								listmap.add(0, map_screen);
							}

							adapter = new FollowAdapter(mactivity, listmap,followid);
							listview.setAdapter(adapter);
							// The click listener is attached only after a successful load, so taps
							// before that do nothing.
							listview.setOnItemClickListener(new onItemClickListener());
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						CustomerFollowActivity.this.refreshtoken();
					}
				}
			}
		}
	};

	class onItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
			// position is one ahead of listmap, so position 1 picks listmap entry 0.
			followid = listmap.get(position - 1).get("id").toString();
			followname = listmap.get(position - 1).get("clientfollowname")
					.toString();
			if (state == 1) {
				// 添加客户过来的，需要返回到添加客户界面
				CustomerAddActivity.instance.followid = followid;
				CustomerAddActivity.instance.followname = followname;
			} else if (state == 2) {
				// 客户列表过来的，设置客户列表的筛选条件
				CustomerListActivity.instance.clientfollow = followid;
				CustomerListActivity.instance.clientfollowName = followname;
			}
			// The adapter's selection is updated before finish(), so the list shows the new choice
			// until the screen closes.
			adapter.followid = followid;
			adapter.notifyDataSetChanged();
			finish();
		}
	}
}
