/*
 * Lists products fetched from ASCPUtil.getProductdtUrl() in a header-refresh list, with a GIF
 * spinner while loading. init wires the back button and starts a refresh. Each refresh waits 500
 * ms, shows the spinner and fetches on a background thread; productdt_handler, on the main thread,
 * hides it and, if the reply parses, sets a new ProductdtAdapter. Tapping a row opens
 * HelpWebViewActivity with that row's name and link.
 */
package com.lannovik.acsp.software.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.ant.liao.GifView;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.ProductdtAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.List;
import java.util.Map;

/**
 * 产品详情
 * 
 * @category 产品详情
 * 
 */
public class ProductdtActivity extends BaseActivity implements View.OnClickListener,ListViewHeaderRefresh.OnHeaderRefreshListener {
	private Button btn_productdt_back;
	private ListViewHeaderRefresh listview;
	private Activity mactivity = null;
	private HttpSend httpSend = null;
	/**
	 * Replaced only by a successful parse, so it always matches the adapter the click listener
	 * belongs to.
	 */
	private List<Map<String, Object>> listmap = null;
	private GifView gf;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productdt);
		
		mactivity = this;
		init();
	}

	private void init() {
		btn_productdt_back = (Button) findViewById(R.id.btn_productdt_back);
		gf = (GifView) findViewById(R.id.img_productdt_loading);
		// Loads the animation once; later fetches only toggle visibility.
		gf.setGifImage(R.drawable.img_loading);
		
		//listview
		listview=(ListViewHeaderRefresh)findViewById(R.id.list_productdt);
		// Registered before the onHeaderRefresh call below, which starts the first load.
		listview.setonHeaderRefreshListener(ProductdtActivity.this);

		btn_productdt_back.setOnClickListener(this);
		
		//加载数据
		listview.onHeaderRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_productdt_back:
			finish();
			break;
		}
	}
	
	@Override
	public void onHeaderRefresh() {
		listview.postDelayed(new Runnable() {
			public void run() {
				loadProductdt();
			}
		}, 500);
	}
		
	//加载数据
	private void loadProductdt(){
		// Shown on the main thread, inside the postDelayed runnable, before the request thread
		// starts.
		gf.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendGetData(ASCPUtil.getProductdtUrl());
				Message msg = new Message();
				msg.obj = result;
				// Replies carry no tag, so overlapping refreshes are each applied in arrival order
				// and the last one wins.
				productdt_handler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak") 
	Handler productdt_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The indicator and spinner stop whatever the outcome, so a failed fetch leaves the
			// previous list on screen.
			listview.onHeaderRefreshComplete();
			gf.setVisibility(View.GONE);
			String result=(String) msg.obj;
			if(result!=null){
				List<Map<String, Object>> parsed = JsonAnalyze.getInstance().getByJsonArray(result);
				// A null reply or failed parse keeps the previous listmap and adapter.
				if(parsed!=null){
					listmap = parsed;
					ProductdtAdapter adapter=new ProductdtAdapter(mactivity,listmap);
					listview.setAdapter(adapter);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View arg1,int position, long arg3) {
							//跳转到相应的网页，查看详情
							Intent intent=new Intent(mactivity,HelpWebViewActivity.class);
							Bundle bundle=new Bundle();
							// Row index is position-1, one below the list position, matching the
							// offset used for the refresh header in MyPostActivity; a missing name
							// or link makes toString throw.
							bundle.putString("name",listmap.get(position-1).get("name").toString());
							bundle.putString("link",listmap.get(position-1).get("link").toString());
							bundle.putInt("state", 2);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				}
			}
		};
	};
}
