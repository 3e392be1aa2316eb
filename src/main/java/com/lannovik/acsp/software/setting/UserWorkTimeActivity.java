/*
 * Lets the user pick one work time from a list fetched from the server and hands the chosen id and
 * name to AddUserActivity.instance before closing. init reads the current selection from the
 * launching intent, shows an empty adapter and triggers a header refresh. onHeaderRefresh waits
 * 500 ms, loadWorkTime posts to the server on a worker thread, and worktime_hanlder parses the
 * reply on the main thread and swaps in a new adapter. listmap holds the parsed rows that item
 * clicks index into, and clicks are only handled after one load has succeeded.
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

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.UserWorkTimeAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 常用工时
 *
 */
public class UserWorkTimeActivity extends BaseActivity implements View.OnClickListener,ListViewHeaderRefresh.OnHeaderRefreshListener{
	
	/**
	 * Replaced by a new instance on every successful load; the item click listener writes the new
	 * selection into its worktimeid field and notifies it.
	 */
	public UserWorkTimeAdapter adapter = null;
	private HttpSend httpSend = null;
	private Activity mactivity = null;
	
	private Button btn_userworktime_back;
	private ListViewHeaderRefresh listview;
	/**
	 * Id of the currently selected work time. It starts from the intent extras and is passed to
	 * every adapter this screen creates.
	 */
	private String worktimeId = "";
	private String worktimeName = "";

	private List<Map<String, Object>> listmap = null;
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_worktime);
		mactivity = this;
		init();
	}
	 
	 private void init(){	
			Intent intent = getIntent();
			Bundle bundle =  intent.getExtras();
			// getExtras() returns null when the intent carries no extras, so the caller must
			// supply both values.
			worktimeId = bundle.getString("worktimeId");
			worktimeName = bundle.getString("worktimeName");
			
			btn_userworktime_back = (Button) findViewById(R.id.btn_userworktime_back);
			listview = (ListViewHeaderRefresh) findViewById(R.id.list_userworktime);
	        
			listview.setonHeaderRefreshListener(this);
	        btn_userworktime_back.setOnClickListener(this);
	        
	        // An empty list gives the view an adapter before the first response arrives.
	        adapter = new UserWorkTimeAdapter(mactivity, new ArrayList<Map<String, Object>>(),worktimeId);
	        listview.setAdapter(adapter);
	        
	        // Runs the same path as a user pull, so the list starts loading as soon as the screen
	        // opens.
	        listview.onHeaderRefresh();
			
			
		}
	 
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_userworktime_back:
            finish();
            break;
		default:
			break;
		}
	}
	@Override
	public void onHeaderRefresh() {
		// Posts the load 500 ms later on the UI thread; the network call itself is moved off that
		// thread in loadWorkTime.
		listview.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	loadWorkTime();
	            }
	        }, 500);
	}
	
	private void loadWorkTime(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The request carries no parameters, so the URL alone selects the data. The raw
				// response, which may be null, is handed to worktime_hanlder.
				String url = ASCPUtil.getqueryCommonWorkTimeListUrl();
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				worktime_hanlder.sendMessage(msg);
			}
	    	
	    }).start();
		
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and can touch the views.
	 */
	Handler worktime_hanlder = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ends the header refresh before any parsing, so it also stops when the reply is null
			// or cannot be parsed.
			listview.onHeaderRefreshComplete();
			String result = (String) msg.obj;
			if(result!=null){
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map!=null)
				{
					// Only the OK code replaces the list. The FAIL code calls refreshtoken() and
					// keeps the current rows, and any other code is ignored.
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
					String data = map.get("data").toString();
					List<Map<String, Object>> parsed = JsonAnalyze.getInstance().getByJsonArray(data);
					if(parsed != null)
					{
						listmap = parsed;
						// A fresh adapter is built instead of updating the old one, so the current
						// worktimeId is passed again.
						adapter = new UserWorkTimeAdapter(mactivity, listmap, worktimeId);
				        listview.setAdapter(adapter);
				        // The click listener is attached only here, so rows cannot be picked until
				        // a load succeeds.
				        listview.setOnItemClickListener(new onItemClickListener());
					}
				   }
					else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						refreshtoken();
					}
				}
			}
		};
	};
	
	class onItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			//列表带下拉刷新头部，位置需减一
			worktimeId = listmap.get(position-1).get("id").toString();
			// Updating the adapter's id and calling notifyDataSetChanged redraws the rows against
			// the new selection before the activity closes.
			adapter.worktimeid = worktimeId;
			adapter.notifyDataSetChanged();
			
			// Returns the choice by writing fields on AddUserActivity.instance directly rather
			// than through an activity result, so that instance must exist whenever this screen is
			// open.
			AddUserActivity.instance.worktimeId = listmap.get(position-1).get("id").toString();
			AddUserActivity.instance.worktimeName = listmap.get(position-1).get("name").toString();
			finish();
		}
		
	}
}
