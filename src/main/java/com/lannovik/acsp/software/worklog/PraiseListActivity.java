package com.lannovik.acsp.software.worklog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.PraiseListAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PraiseListActivity extends BaseActivity implements
		View.OnClickListener, ListViewHeaderRefresh.OnHeaderRefreshListener {

	private Button btn_praiselist_back;
	private Activity mactivity;
	private ListViewHeaderRefresh listview;
	private HttpSend httpSend = null;
	private PraiseListAdapter adapter = null;
	private String postid;
	private int state;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.praiselist);
		mactivity = this;
		init();
	}

	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		postid = bundle.getString("postid");
		state = bundle.getInt("state");

		btn_praiselist_back = (Button) findViewById(R.id.btn_praiselist_back);
		listview = (ListViewHeaderRefresh) findViewById(R.id.listview_praise);
		listview.setonHeaderRefreshListener(this);

		btn_praiselist_back.setOnClickListener(this);
		adapter = new PraiseListAdapter(mactivity,
				new ArrayList<Map<String, Object>>());
		listview.setAdapter(adapter);
		listview.onHeaderRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_praiselist_back:
			finish();
			break;
		}
	}

	@Override
	public void onHeaderRefresh() {
		listview.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadPraise();
			}
		}, 500);
	}

	private void loadPraise() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// state 1: work log post, state 2: order post
				String url = "";
				if(state == 1){
					url = ASCPUtil.getdailyPostZanListUrl();
				}
				else if(state == 2){
					url = ASCPUtil.getorderPostZanListUrl();
				}
				httpSend = HttpSend.getInstance(mactivity);

				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("postid", postid));
				list.add(new BasicNameValuePair("postType", "2"));
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				praise_handler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	Handler praise_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listview.onHeaderRefreshComplete();
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						List<Map<String, Object>> listmap = JsonAnalyze.getInstance()
								.getByJsonArray(data);
						if (listmap != null) {
							adapter = new PraiseListAdapter(mactivity, listmap);
							listview.setAdapter(adapter);
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();
					}
				}
			}
		}
	};

}
