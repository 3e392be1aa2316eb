/*
 * Shows the leave requests waiting for the current user's approval in a pull-to-refresh list. A
 * refresh goes through onHeaderRefresh, which waits 500 ms and checks the network. loadData then
 * fetches on a worker thread and posts the raw reply to handler, which parses it on the UI thread
 * and swaps in a new adapter. The int "state" extra from the launching intent decides what leaving
 * does, whether by the top-left button or the back key: reopen MainActivity and finish, or just
 * finish.
 */
package com.lannovik.acsp.software.punch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.adapter.LeaveApprovalAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LeaveRecordsApprovalActivity extends BaseActivity implements
		View.OnClickListener, ListViewHeaderRefresh.OnHeaderRefreshListener {
	private Activity mactivity;
	private LeaveApprovalAdapter adapter = null;
	protected HttpSend httpSend;
	private List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listmap_sub = new ArrayList<Map<String, Object>>();
	public int choosesTab = 1;
	private String start = "";
	private String end = "";
	// 判断该页面是否从首页调用
	private int state = 1;
	// 页面顶部返回按钮
	private LinearLayout ll_leaverecords_approval_leftback;
	public ListViewHeaderRefresh listview;
	public TextView text_message;

	/**
	 * Runs on the UI thread once for each reply from loadData, and stops the refresh indicator
	 * first whatever the reply holds. A null reply, or one that does not parse to a map, shows the
	 * empty message. An OK code replaces the rows and sets MainActivity.bIsleaveVisible to whether
	 * any rows came back. A FAIL code asks BaseActivity to refresh the token, and any other code
	 * leaves the list as it was.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listview.onHeaderRefreshComplete();
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (null != map) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						Log.e("yuhaitest", "*************data == " + data);
						listmap = JsonAnalyze.getInstance().getByJsonArray(
								data);
						if (listmap != null && listmap.size() > 0) {
							MainActivity.bIsleaveVisible =true;
							text_message.setVisibility(View.GONE);
						}
						else
						{
							MainActivity.bIsleaveVisible =false;
							text_message.setVisibility(View.VISIBLE);
						}
						// A fresh adapter is built on every successful reply rather than updating
						// the old one; the third argument 1 matches the empty adapter made in
						// init.
						adapter = new LeaveApprovalAdapter(
								LeaveRecordsApprovalActivity.this, listmap, 1);
						listview.setAdapter(adapter);

					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();

					}
				} else {
					text_message.setVisibility(View.VISIBLE);
				}
			} else {
				text_message.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leaverecords_approval);
		mactivity = this;
		init();
		// Must come after init, which assigns listview and registers this activity as its refresh
		// listener.
		listview.onHeaderRefresh();
	}

	private void init() {
		Intent intent = this.getIntent();
		// The launching intent has to carry an int "state" extra; 1 makes leaving reopen
		// MainActivity.
		state = intent.getExtras().getInt("state");
		ll_leaverecords_approval_leftback = (LinearLayout) this
				.findViewById(R.id.ll_leaverecords_approval_leftback);
		text_message = (TextView) findViewById(R.id.text_leaverecords_approval_message);
		listview = (ListViewHeaderRefresh) findViewById(R.id.listview_approval);
		listview.setonHeaderRefreshListener(this);
		ll_leaverecords_approval_leftback.setOnClickListener(this);
		// An empty adapter lets the list be shown before the first reply arrives.
		adapter = new LeaveApprovalAdapter(this, new ArrayList<Map<String, Object>>(), 1);
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.ll_leaverecords_approval_leftback:
			if (state == 1) {
				Intent intent = new Intent(LeaveRecordsApprovalActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh() {
		// The delayed runnable runs on the UI thread. Without a network it ends the refresh
		// itself, because no reply will ever reach handler.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AppUtil.isNetworkAvailable(mactivity)) {
					loadData();
				} else {
					listview.onHeaderRefreshComplete();
					AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
				}
			}
		},500);
	}

	private void loadData() {
		new Thread(new Runnable(){
			@Override
			public void run()
			{
				// Runs off the UI thread, so the result reaches the views only through handler; a
				// null result is treated there as a failed load.
				httpSend = HttpSend.getInstance(mactivity);
				String url = ASCPUtil.getQueryLeaveRequestForApproval();
				String result=httpSend.sendGetData(url);
				Message msg=new Message();
				msg.obj=result;
				handler.sendMessage(msg);
			}
		}).start();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same choice as the top-left button: state 1 reopens MainActivity before finishing,
			// and any other value only finishes.
			if (state == 1) {
				Intent intent = new Intent(LeaveRecordsApprovalActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
			return true;
		}
		// Only the back key is consumed here; other keys reach default handling.
		return super.onKeyDown(keyCode, event);
	}
}
