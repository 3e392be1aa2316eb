/*
 * Shows a pull-to-refresh list of overtime requests waiting for approval. The first refresh is
 * started from init; onHeaderRefresh waits 500 ms, checks the network and calls loadData, which
 * fetches JSON on a worker thread and posts the raw string to handler. On the main thread, handler
 * ends the refresh indicator, parses the reply, replaces the adapter, toggles the empty-list
 * message and sets the static MainActivity.bIsAddtimeVisible flag that OvertimeFragment reads. The
 * back button and the back key share one rule driven by state.
 */
package com.lannovik.acsp.software.punch.overtime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OvertimeApprovalActivity extends BaseActivity implements View.OnClickListener,
		ListViewHeaderRefresh.OnHeaderRefreshListener {
	private Button btn_overtime_approval_back;
	private LeaveApprovalAdapter adapter = null;
	public ListViewHeaderRefresh listview;
	private Activity mactivity;
	protected HttpSend httpSend;
	private List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listmap_sub = new ArrayList<Map<String, Object>>();
	public int choosesTab = 1;
	public TextView text_message;
	private String start = "";
	private String end = "";
	/**
	 * Read from the "state" extra in init; 1 makes back navigation start MainActivity before
	 * finishing, and any other value only finishes (OvertimeFragment passes 2).
	 */
	private int state = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.overtime_approval);
		mactivity = this;
		init();
	}

	private void init() {
		Intent intent = getIntent();
		// The launching intent must carry extras; if "state" is absent getInt returns 0, which
		// takes the plain-finish path.
		state = intent.getExtras().getInt("state");
		// 返回按钮
		btn_overtime_approval_back = (Button) findViewById(R.id.btn_overtime_approval_back);
		btn_overtime_approval_back.setOnClickListener(this);
		text_message = (TextView) findViewById(R.id.text_overtime_approval_message);
		listview = (ListViewHeaderRefresh) findViewById(R.id.listview_overtime_approval);
		listview.setonHeaderRefreshListener(this);
		// The list starts with an empty adapter; each successful load builds a new adapter rather
		// than updating this one.
		adapter = new LeaveApprovalAdapter(mactivity, new ArrayList<Map<String, Object>>(), 2);
		listview.setAdapter(adapter);
		// Starts a header refresh as soon as the views are bound, so the screen loads without a
		// pull gesture.
		listview.onHeaderRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_overtime_approval_back:
			if (state == 1) {
				Intent intent = new Intent(mactivity, MainActivity.class);
				startActivity(intent);
				this.finish();
			} else {
				this.finish();
			}
			break;
		}
	}

	@Override
	public void onHeaderRefresh() {
		// The 500 ms delay runs on the list's UI queue; on the offline path the indicator must be
		// ended here, since loadData and handler never run.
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
		}, 500);
	}

	private void loadData() {
		// The HTTP call runs on a new thread because network access is not allowed on the main
		// thread; the result, possibly null, travels in Message.obj.
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				String url = ASCPUtil.getqueryAddTimeForApprovalUrl();
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ended first so every outcome, including null or unparseable replies, stops the
			// spinner.
			listview.onHeaderRefreshComplete();
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						listmap = JsonAnalyze.getInstance().getByJsonArray(data);
						// With an empty array the flag becomes false and the empty message shows;
						// with three items the flag becomes true, the message hides, and
						// OvertimeFragment shows its mark on its next resume.
						if (listmap != null && listmap.size() > 0) {
							MainActivity.bIsAddtimeVisible = true;
							text_message.setVisibility(View.GONE);
						} else {
							MainActivity.bIsAddtimeVisible = false;
							text_message.setVisibility(View.VISIBLE);
						}
						adapter = new LeaveApprovalAdapter(mactivity, listmap,2);
						listview.setAdapter(adapter);
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// On the fail code the list and flag are left unchanged and the token
						// refresh from BaseActivity is called.
						refreshtoken();
					}
				} else {
					// A reply that does not parse shows the empty message but keeps the previous
					// adapter.
					text_message.setVisibility(View.VISIBLE);
				}
			} else {
				text_message.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same rule as the back button in onClick, returning true so the default back handling
			// is skipped.
			if (state == 1) {
				Intent intent = new Intent(mactivity, MainActivity.class);
				startActivity(intent);
				this.finish();
			} else {
				this.finish();
			}
			return true;
		}
		// Other key codes go to default handling.
		return super.onKeyDown(keyCode, event);
	}
}
