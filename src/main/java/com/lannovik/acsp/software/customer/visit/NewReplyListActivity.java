/*
 * Shows the list of new replies fetched from the server, with pull-to-refresh. Setup binds an
 * adapter to an empty list and fetches at once; each pull waits 500 ms, then fetches again. The
 * GET runs on a background thread and passes the raw response string to reply_handler, which
 * parses it on the main thread and swaps in a new adapter over the parsed list.
 */
package com.lannovik.acsp.software.customer.visit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.ReplyListAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class NewReplyListActivity extends BaseActivity implements
		View.OnClickListener, ListViewHeaderRefresh.OnHeaderRefreshListener {
	private ListViewHeaderRefresh listview;
	private Button btn_new_reply_back;// 新回复页返回按钮
	private TextView text_new_reply_title;// 新回复页面标题
	protected String[] customerArr;
	private TextView text_new_reply_ok;// 新回复页确定
	private Activity mActivity = null;
	protected HttpSend httpSend;
	private ReplyListAdapter adapter;
	/**
	 * Replaced rather than filled in place when a response arrives, which is why the adapter is
	 * rebuilt along with it.
	 */
	protected List<Map<String, Object>> listmap_get_reply_list = new ArrayList<Map<String, Object>>();
	private Dialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_reply_list);

		mActivity = this;// 当前对象
		init();

	}

	private void init() {
		btn_new_reply_back = (Button) findViewById(R.id.btn_new_reply_back);
		text_new_reply_title = (TextView) findViewById(R.id.text_new_reply_title);
		btn_new_reply_back.setOnClickListener(this);
		listview = (ListViewHeaderRefresh) findViewById(R.id.list_new_reply);
		listview.setonHeaderRefreshListener(this);
		adapter = new ReplyListAdapter(this, listmap_get_reply_list);
		listview.setAdapter(adapter);
		listview.onHeaderRefresh();
		// Fetches at once instead of waiting for the user to pull.
		getReplyList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_new_reply_back:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh() {
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				getReplyList();
			}
		}, 500);

	}

	private void getReplyList() {
		// The network call blocks, so it runs on its own thread; each call starts a new thread, so
		// overlapping refreshes can each deliver a result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.getqueryNewPostReplyListUrl();
				httpSend = HttpSend.getInstance(mActivity);
				String result = httpSend.sendGetData(url);
				
				Message msg = new Message();
				msg.obj = result;
				reply_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	Handler reply_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			// Completes the header refresh before parsing so it ends on every outcome, including a
			// null result or an unrecognised code.
			listview.onHeaderRefreshComplete();
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					// Success replaces the list with the parsed data array and binds a fresh
					// adapter; the failure code calls the inherited refreshtoken() and leaves the
					// list as it was; any other code is ignored.
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						listmap_get_reply_list = JsonAnalyze.getInstance()
								.getByJsonArray(data);
						adapter = new ReplyListAdapter(NewReplyListActivity.this,
								listmap_get_reply_list);
						listview.setAdapter(adapter);
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();
					}
				}
			}
		}
	};

}
