/*
 * Shows the full comment list for one software resource and lets the user pull down to reload it
 * from the server. On creation it displays the same list object held by CommunityDetailsActivity.
 * On back, by button or key, it writes its current list back to that screen and refreshes that
 * screen's adapter. The static instance lets other screens reach this one while it is alive.
 */
package com.lannovik.acsp.software.community;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.CommentAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend_Comm;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 软件资源的所有评论
 */
public class CommentallActivity extends BaseActivity implements View.OnClickListener,ListViewHeaderRefresh.OnHeaderRefreshListener{
	
	private ListViewHeaderRefresh listview;
	private LinearLayout ll_commentall_leftback;
	private Activity mactivity;
	
	/**
	 * Shared with CommunityDetailsActivity: it starts as that screen's list and is handed back on
	 * exit.
	 */
	public List<Map<String,Object>> list=null;
	public CommentAdapter adapter=null;
	private String id = "";
	
	private HttpSend_Comm httpSend=null;
	
	/**
	 * Passed unchanged to every CommentAdapter built here.
	 */
	private int commentchoose=1;
	public static CommentallActivity instance = null;
	
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Stops the refresh header first, so it stops even when the request failed.
			listview.onHeaderRefreshComplete();

			String result = (String) msg.obj;
			if (result != null) {
				// The list field is replaced whenever a response arrives, but the adapter is
				// rebuilt only for a non-empty list.
				list=JsonAnalyze.getInstance().getByJsonArray(result);
				if (null!=list&&list.size()>0) {
					adapter = new CommentAdapter(mactivity, list,commentchoose);
					listview.setAdapter(adapter);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commentall);
		mactivity=CommentallActivity.this;
		// Set before init and before reading the details screen's list, so other screens can reach
		// this one as soon as it exists.
		instance=this;
		init();
		list=CommunityDetailsActivity.instance.listmap;
		if (null!=list&&list.size()>0) {
			adapter = new CommentAdapter(mactivity, list,commentchoose);
			listview.setAdapter(adapter);
		}
	}

	@Override
	public void onDestroy() {
		// Cleared only when it still points to this object, so a newer instance registered in the
		// meantime is kept.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void init() {
		// The resource id used as the query parameter in every reload.
		id = getIntent().getExtras().getString("id");
		ll_commentall_leftback=(LinearLayout) findViewById(R.id.ll_commentall_leftback);
		listview=(ListViewHeaderRefresh) findViewById(R.id.list_allcomments);
		listview.setonHeaderRefreshListener(this);
		ll_commentall_leftback.setOnClickListener(this);
		
		// An empty adapter is attached first, so the list view has an adapter even when the shared
		// list is null or empty.
		adapter = new CommentAdapter(mactivity, new ArrayList<Map<String, Object>>(), commentchoose);
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {

		switch(view.getId()){
			
			case R.id.ll_commentall_leftback://返回主页面
				CommunityDetailsActivity.instance.listmap=list;
				if (null!=CommunityDetailsActivity.instance.adapter) {
					CommunityDetailsActivity.instance.adapter.notifyDataSetChanged();
				}
				this.finish();
				break;
		}
	}

	@Override
	public void onHeaderRefresh() {
		
		// Runs on the UI thread after 500 ms. Without a network it ends the refresh at once, so
		// the header does not stay spinning.
		listview.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (AppUtil.isNetworkAvailable(mactivity)) {
					loadComments();
				} else {
					listview.onHeaderRefreshComplete();
					AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
				}
			}
		}, 500);
	
	}

	private void loadComments() {
	
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// A GET request with the resource id as a query parameter; the response string,
				// possibly null, goes to the handler.
				String url=ASCPUtil.getContentsCommentsUrl() + "?id=" + id;
				
				httpSend =HttpSend_Comm.getInstance(mactivity);
				String result=httpSend.sendGetData(url);
				
				Message msg=new Message();
				msg.obj=result;
				handler.sendMessage(msg);
				
			}
		}).start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back press on ACTION_DOWN is consumed, after returning the list as the back
		// button does; every other key falls through to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				CommunityDetailsActivity.instance.listmap=list;
				if (null!=CommunityDetailsActivity.instance.adapter) {
					CommunityDetailsActivity.instance.adapter.notifyDataSetChanged();
				}
				this.finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
