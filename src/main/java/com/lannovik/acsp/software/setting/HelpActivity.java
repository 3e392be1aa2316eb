/*
 * Lists help topics fetched from the help URL and opens the chosen topic's link in
 * HelpWebViewActivity; a text link opens SuggestActivity. Each refresh waits 500 ms and shows the
 * loading GIF, then loadHelp downloads on a worker thread. After that, help_handler on the main
 * thread hides the GIF, ends the refresh and, if the response parses, installs a new adapter and
 * item listener. Unlike the device screens, no connectivity check comes before the request.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.HelpAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.List;
import java.util.Map;

public class HelpActivity extends BaseActivity implements View.OnClickListener,
		ListViewHeaderRefresh.OnHeaderRefreshListener {

	private Button btn_help_back;

	private TextView text_help_suggest;

	// 帮助页面ListView
	private ListViewHeaderRefresh listview;
	// gif加载loading
	private GifView gf;

	private Activity mactivity = null;
	private HttpSend httpSend = null;

	private List<Map<String, Object>> listmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		mactivity = HelpActivity.this;
		init();
	}

	private void init() {
		btn_help_back = (Button) findViewById(R.id.btn_help_back);

		text_help_suggest = (TextView) findViewById(R.id.text_help_suggest);

		gf = (GifView) findViewById(R.id.img_help_loading);
		// The loading GIF is set up once here; loadHelp shows it and help_handler hides it.
		gf.setGifImage(R.drawable.img_loading);

		listview = (ListViewHeaderRefresh) findViewById(R.id.list_help);
		listview.setonHeaderRefreshListener(this);

		btn_help_back.setOnClickListener(this);
		text_help_suggest.setOnClickListener(this);
		// 在加载时显示progress bar
		listview.onHeaderRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_help_back:
			finish();
			break;
		case R.id.text_help_suggest:
			Intent intent = new Intent(mactivity, SuggestActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onHeaderRefresh() {
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				// There is no network check here: an offline request still goes through loadHelp,
				// and help_handler ends the refresh.
				loadHelp();
			}
		}, 500);
	}

	private void loadHelp() {
		gf.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				final String result = httpSend.sendGetData(ASCPUtil.getHelpUrl());
				Message msg = new Message();
				msg.obj = result;
				help_handler.sendMessage(msg);
			}
		}).start();
	}

	Handler help_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The GIF and header are reset before parsing, so they also stop on null or unparsable
			// results.
			gf.setVisibility(View.GONE);
			listview.onHeaderRefreshComplete();
			String result = (String) msg.obj;
			if (result != null) {
				// The help response is parsed as a top-level JSON array, not as the code/data
				// object the device list uses.
				List<Map<String, Object>> parsed = JsonAnalyze.getInstance().getByJsonArray(result);
				if (parsed != null) {
					// When parsing fails, listmap and the adapter stay as they were, so earlier
					// topics remain listed.
					listmap = parsed;
					HelpAdapter adapter = new HelpAdapter(HelpActivity.this, listmap);
					listview.setAdapter(adapter);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(mactivity, HelpWebViewActivity.class);
							Bundle b = new Bundle();
							// Clicked positions are one ahead of listmap indexes: position 1 reads
							// listmap index 0.
							b.putString("name", listmap.get(position - 1).get("name").toString());
							b.putString("link", listmap.get(position - 1).get("link").toString());
							// State 1 makes HelpWebViewActivity title the page as a user-operation
							// topic.
							b.putInt("state", 1);
							intent.putExtras(b);
							startActivity(intent);
						}
					});
				}
			}

		}
	};
}
