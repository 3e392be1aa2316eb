/*
 * Shows the sign-in records of one account for a single day or a whole month. The extras read in
 * init choose the range. onCreate then starts a header refresh. After 500 ms this checks the
 * network and runs loadData on a worker thread, which builds begin and end timestamps and sends a
 * GET. The result goes to the main-thread handler. The handler parses the JSON, turns each
 * signinTime into date, day and time strings, and swaps in a new adapter. A failure code calls
 * refreshtoken from BaseActivity instead.
 */
package com.lannovik.acsp.software.punch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.PunchcardListViewAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PunchCardInformationActivity extends BaseActivity implements View.OnClickListener,ListViewHeaderRefresh.OnHeaderRefreshListener{
	private LinearLayout ll_punchcard_leftback;
	private TextView text_punchcard_left,text_punchcard_name;
	private Intent intent;
	private ListViewHeaderRefresh listview;
	protected PunchcardListViewAdapter adapter_list;
	private PunchCardInformationActivity mactivity;
	/**
	 * type 2 means a single day given by date; any other type means the whole month. month is used
	 * as the plain month number, both in the title and in the request.
	 */
	private int year,month,type,date;
	private String accountId,accountName;
	
	protected HttpSend httpSend;
	private List<Map<String, Object>> listmap = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.punchcard_information);
		mactivity = this;
		init();
		
		// Starts the first load through the list's header refresh. init must run first, because it
		// finds the list view and registers this activity as its refresh listener.
		listview.onHeaderRefresh();
	}
	@SuppressLint("NewApi")
	private void init() {
		intent = getIntent();
		
		Bundle bundle=intent.getExtras();
		year=bundle.getInt("year");
		month=bundle.getInt("month");
		accountId=bundle.getString("accountId");
		accountName=bundle.getString("accountName");
		type=bundle.getInt("type");
		// date is read only for type 2; for other types it keeps 0 and loadData never uses it.
		if(type==2){
			date=bundle.getInt("date");
		}
		
		listview=(ListViewHeaderRefresh)findViewById(R.id.listview_punchcard);
		listview.setonHeaderRefreshListener(this);
		ll_punchcard_leftback=(LinearLayout)findViewById(R.id.ll_punchcard_leftback);
		ll_punchcard_leftback.setOnClickListener(this);
		
		text_punchcard_name=(TextView)findViewById(R.id.text_punchcard_name);
		text_punchcard_name.setText(accountName);
		text_punchcard_left=(TextView)findViewById(R.id.text_punchcard_left);
		text_punchcard_left.setText(month+"月考勤");
		
		// An empty adapter is attached so the list exists before any data arrives; the handler
		// later replaces it.
		adapter_list = new PunchcardListViewAdapter(mactivity,new ArrayList<Map<String,Object>>());
		listview.setAdapter(adapter_list);
		
		
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_punchcard_leftback:
			finish();

			break;

		default:
			break;
		}	
		
		
	}
	
	
	@Override
	public void onHeaderRefresh() {
		// After 500 ms, loading happens only when the network is available; otherwise the refresh
		// is ended at once and no request is sent.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AppUtil.isNetworkAvailable(mactivity)) {

					loadData();
				}else{
					listview.onHeaderRefreshComplete();
					AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
				}
			}
		}, 500);		
	}

	private void loadData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs on a worker thread because sendGetData blocks; the result is passed to
				// handler, and no view is touched here.
				httpSend=HttpSend.getInstance(mactivity);
				 String strYear=year+"";
				 String begin="";
				 String end="";
				// Example: with month 3 and date 7, the range is yyyy0307000001 to yyyy0307235959,
				// where yyyy is the year.
				if(type==2){
					//获取日考勤详情
					begin=strYear+String.format("%02d", month)+String.format("%02d", date)+"000001";
					end=strYear+String.format("%02d", month)+String.format("%02d", date)+"235959";
				}else{
					//获取月考勤详情
					begin=strYear+String.format("%02d", month)+"01"+"000001";
					// The month range ends on the day count from ResUtils.getDaysOfMonth, which is
					// joined as is with no zero padding.
					end=strYear+String.format("%02d", month)+ResUtils.getDaysOfMonth(year,month)+"235959";
				}
				
				
				

				String url = ASCPUtil.getSignInsUrl() + "?begin=" + begin
						+ "&end="+ end + "&accountId=" + accountId;
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
		
	}
	/**
	 * Created on the main thread as a field, so handleMessage runs where views may be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The refresh is ended before any parsing, so the header finishes whatever the
			// response holds.
			listview.onHeaderRefreshComplete();
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				
				if (map != null){				
					String code = map.get("code").toString();
					
					// Codes other than the OK and FAIL constants are dropped without any message.
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						listmap = JsonAnalyze.getInstance().getByJsonArray(data);
						List<Map<String, Object>> listmap_result=new ArrayList<Map<String,Object>>();
						for(int i=0;i<listmap.size();i++){
							
							
							Map<String, Object> mapData=listmap.get(i);
							String locationName=mapData.get("locationName").toString();
							// The literal text "null" is turned into an empty string so it never
							// shows as a location.
							if(locationName==null||locationName.equalsIgnoreCase("null")){
								locationName="";
							}
							String signInTime=mapData.get("signinTime").toString();
							// signinTime must hold at least 14 digits, yyyyMMddHHmmss. For
							// example, a value ending in 083015 gives time "08:30:15", day
							// "yyyy-MM-dd" and date "yyyy-MM-dd 08:30:15".
							String signInTimeYYYY=signInTime.substring(0, 4); 
							String signInTimeMM=signInTime.substring(4, 6); 
							String signInTimeDD=signInTime.substring(6, 8); 
							String signInTimeH=signInTime.substring(8, 10); 
							String signInTimeM=signInTime.substring(10, 12); 
							String signInTimeS=signInTime.substring(12, 14);
							signInTime=signInTimeH+":"+signInTimeM+":"+signInTimeS;//时间
							

							String signInTimeT=signInTimeYYYY+"-"+signInTimeMM+"-"+signInTimeDD+" "+signInTimeH+":"+signInTimeM+":"+signInTimeS;//日期	
							
							Map<String, Object> mapDataResult=new HashMap<String, Object>();
							mapDataResult.put("locationName", locationName);
							mapDataResult.put("date", signInTimeT);
							mapDataResult.put("day", signInTimeYYYY+"-"+signInTimeMM+"-"+signInTimeDD);
							mapDataResult.put("time", signInTime);
							listmap_result.add(mapDataResult);
							
							
						}
						
						
						// Each successful load builds a new adapter instead of updating the one
						// already attached.
						adapter_list = new PunchcardListViewAdapter(mactivity,listmap_result);
						listview.setAdapter(adapter_list);
						
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();
					}					
				}
				
			}else{
				// This toast appears only when the request returned null, not when the list comes
				// back empty.
				AppUtil.showToast(mactivity, "无打卡数据");
			}

		}
	};
}
