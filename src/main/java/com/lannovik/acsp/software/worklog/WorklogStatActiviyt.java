/*
 * Shows worklog submission statistics for three periods: yesterday, last week and last month. On
 * creation it computes the date ranges, fills a shared map with those dates and zero counts, binds
 * the map to a list adapter and starts a header refresh. The refresh runs three POST requests one
 * after another, each on a background thread. Each request reports back to a main-thread handler
 * tagged with its type, 1, 2 or 3. Each successful reply stores its submitted and unsubmitted
 * counts in the map and starts the next request. After type 3 or any failed step, the adapter is
 * rebuilt from the map and the refresh header is closed.
 */
package com.lannovik.acsp.software.worklog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.WorkLogStatAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 填报统计：查看昨天、上周、上月统计信息
 * */
public class WorklogStatActiviyt extends BaseActivity implements View.OnClickListener,ListViewHeaderRefresh.OnHeaderRefreshListener{
	private Activity mActivity;
	private Button btn_worklog_stat_back;
	private ListViewHeaderRefresh  listview;
	private HttpSend httpSend = null;
	private String sLastMonth = "";
	private String eLastMonth = "";
	private Dialog dialog;
	private WorkLogStatAdapter adapter;
	/**
	 * Counts are kept as strings and start at "0", so the list shows zeros for any period whose
	 * request has not yet succeeded.
	 */
	private String daysubmitCount = "0";
	private String dayunSubmitCount = "0";
	private String weeksubmitCount = "0";
	private String weekunSubmitCount = "0"; 
	private String motsubmitCount = "0";
	private String	motunSubmitCount = "0";
	private String slastweek,elastweek;
	private String yesterday; 
	/**
	 * Passed to WorkLogStatAdapter; it holds the date strings and the six counts under fixed keys,
	 * and the handler updates it in place before rebuilding the adapter.
	 */
	private Map<String,Object> map = new HashMap<String,Object>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worklog_stat);
		mActivity = this;
		// Must run before init, which copies the date fields into the map; otherwise the map would
		// hold nulls for the dates.
		gettime();
		init();
	}
	private void gettime(){
		gettimelastweek();
		yesterday = DateUtil.getyesterdaydate();
		sLastMonth = DateUtil.getFirstDayOfLastMonth();
		eLastMonth = DateUtil.getLastDayOfLastMonth();

	}
	/**
	 * Computes last week's start and end dates as yyyy-MM-dd. The calendar goes back 7 days, then
	 * snaps to Sunday as the first day of week, whatever the device locale.
	 */
	private void gettimelastweek(){
		Calendar cal = Calendar.getInstance();
		Date date = new Date();
		cal.setTime(date);
		cal.add(Calendar.DATE, -7);
		cal.setFirstDayOfWeek(Calendar.SUNDAY);
		// Example: if today is a Wednesday, going back 7 days lands on last week's Wednesday, and
		// this step moves to the Sunday three days before it, so the range runs from the Monday to
		// the Sunday after that.
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//输出格式
		// Each pass advances one day after the checks, so j counts days past the week start. With
		// the Sunday week start, j == 1 is Monday and j == 7 is the following Sunday.
		for (int j = 0; j < 8; j++) {
			if(j == 1){
				slastweek=sdf.format(cal.getTime());
				Log.i("slastweek", slastweek);
			}
			if(j == 7){
				elastweek=sdf.format(cal.getTime());
				Log.i("elastweek", elastweek);
			}
			cal.add(Calendar.DAY_OF_WEEK, 1);    
		}
	}


	private void init() {
		map.put("slastweek", slastweek);
		map.put("elastweek", elastweek);
		map.put("yesterday", yesterday);
		map.put("sLastMonth", sLastMonth);
		map.put("eLastMonth", eLastMonth);
		map.put("daysubmitCount", daysubmitCount);
		map.put("dayunSubmitCount", dayunSubmitCount);
		map.put("weeksubmitCount", weeksubmitCount);
		map.put("weekunSubmitCount", weekunSubmitCount);
		map.put("motsubmitCount", motsubmitCount);
		map.put("motunSubmitCount", motunSubmitCount);
		btn_worklog_stat_back = (Button) findViewById(R.id.btn_worklog_stat_back);
		btn_worklog_stat_back.setOnClickListener(this);
		listview = (ListViewHeaderRefresh) findViewById(R.id.listview_worklogstat);
		listview.setonHeaderRefreshListener(this);
		adapter = new WorkLogStatAdapter(mActivity, map);
		listview.setAdapter(adapter);
		listview.onHeaderRefresh();
	}
	@Override
	public void onHeaderRefresh() {
		// Only the first request (type 1, yesterday to yesterday) starts here, after 500 ms; types
		// 2 and 3 are started by the handler.
		listview.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadWorkYesterday(1,yesterday,yesterday);
				
			}
		}, 500);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_worklog_stat_back:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * DailyType is sent as the dailyType parameter and reused as Message.what, so the handler
	 * knows which period the reply belongs to and which request comes next.
	 */
	private void loadWorkYesterday(final int DailyType,final String startday,final String endday){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.dailyPostStatisticsUrl();
				httpSend = HttpSend.getInstance(mActivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("dailyType", DailyType+""));
				list.add(new BasicNameValuePair("dailyTimeBegin", startday));
				list.add(new BasicNameValuePair("dailyTimeEnd", endday));
				// A blocking network call, which is why it runs on its own thread; the handler
				// treats a null reply as a failure.
				String result =  httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				msg.what = DailyType;
				yesterday_handler.sendMessage(msg);
			}
		}).start();


	}
	@SuppressWarnings("unchecked")
	Handler yesterday_handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			String result = (String)msg.obj;
			int type = msg.what;
			System.out.println("rr="+result);
			// Type 3 is the last step, so the refresh header is closed whatever the reply holds;
			// types 1 and 2 close it only on failure.
			if(type == 3){
				listview.onHeaderRefreshComplete();
			}
			if(result != null){
				Map<String,Object> resultMap = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(resultMap != null){
					// A reply counts as successful only when code equals
					// SystemConstant.RESPONSE_CODE_OK; its data field is a JSON object string that
					// is parsed a second time.
					String code = resultMap.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data = resultMap.get("data").toString();
						Map<String,Object> dataMap = JsonAnalyze.getInstance().getbyJsonObject(data);
						if(dataMap != null){
							if(type ==1){
								daysubmitCount = dataMap.get("submitCount").toString();
								dayunSubmitCount = dataMap.get("unSubmitCount").toString();
								map.put("daysubmitCount", daysubmitCount);
								map.put("dayunSubmitCount", dayunSubmitCount);
								// Last week's request starts only after yesterday's has succeeded,
								// so the three calls never overlap.
								loadWorkYesterday(2,slastweek,elastweek);
							}else if(type ==2){
								weeksubmitCount = dataMap.get("submitCount").toString();
								weekunSubmitCount = dataMap.get("unSubmitCount").toString();
								map.put("weeksubmitCount", weeksubmitCount);
								map.put("weekunSubmitCount", weekunSubmitCount);
								loadWorkYesterday(3,sLastMonth,eLastMonth);
							}else if(type ==3 ){
								motsubmitCount = dataMap.get("submitCount").toString();
								motunSubmitCount = dataMap.get("unSubmitCount").toString();
								map.put("motsubmitCount", motsubmitCount);
								map.put("motunSubmitCount", motunSubmitCount);
								// A new adapter over the same map is set so the list shows all six
								// counts.
								adapter = new WorkLogStatAdapter(mActivity, map);
								listview.setAdapter(adapter);
							}

						}else{
							// Any failure stops the chain: the header is closed and the list is
							// rebuilt with whatever counts were stored so far.
							listview.onHeaderRefreshComplete();
							adapter = new WorkLogStatAdapter(mActivity, map);
							listview.setAdapter(adapter);
						}
					}else{
						if(type ==1  || type ==2 || type ==3){
							listview.onHeaderRefreshComplete();
							adapter = new WorkLogStatAdapter(mActivity, map);
							listview.setAdapter(adapter);
						}
					}
				}else{
					if(type ==1  || type ==2 || type ==3){
						listview.onHeaderRefreshComplete();
						adapter = new WorkLogStatAdapter(mActivity, map);
						listview.setAdapter(adapter);
					}
				}
			}else{
				if(type ==1  || type ==2 || type ==3){
					listview.onHeaderRefreshComplete();
					adapter = new WorkLogStatAdapter(mActivity, map);
					listview.setAdapter(adapter);
				}
			}
		};
	};

}
