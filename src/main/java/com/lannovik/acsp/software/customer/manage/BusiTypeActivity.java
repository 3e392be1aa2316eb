/*
 * Shows a pull-to-refresh list of business types fetched from the server and lets the user pick
 * one for the screen that opened it. The intent supplies the current id and name and a mode flag.
 * A header refresh waits 500 ms and then posts an empty request on a worker thread. type_handler
 * rebuilds the adapter on the main thread when the result arrives. Tapping a row writes the choice
 * into the caller's static instance and closes this screen.
 */
package com.lannovik.acsp.software.customer.manage;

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
import com.lannovik.acsp.software.adapter.BusiTypeAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class BusiTypeActivity extends BaseActivity implements View.OnClickListener, ListViewHeaderRefresh.OnHeaderRefreshListener {

	private Button btn_busitype_back;
	private ListViewHeaderRefresh listview;
	
	private BusiTypeAdapter adapter = null;
	private List<Map<String, Object>> listmap = null;
	private Activity mactivity = null;
	private HttpSend httpSend = null;
	
	/**
	 * The selected business type starts from the intent extras and is overwritten by the tapped
	 * row.
	 */
	private String busitypename = "";
	private String busitypeid = "";
	private int state = 1; //1是添加用户传递过来，2是列表搜索页面传递过来
	
	private Intent intent = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.customer_busitype);
		mactivity = this;
		init();
	}
	
	private void init() {
		
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The activity expects to be started with extras that carry busitypeid, busitypename and
		// state.
		busitypeid = bundle.getString("busitypeid");
		busitypename = bundle.getString("busitypename");
		state = bundle.getInt("state");
		
		btn_busitype_back = (Button) findViewById(R.id.btn_busitype_back);
		listview = (ListViewHeaderRefresh) findViewById(R.id.list_busitype);
		listview.setonHeaderRefreshListener(this);
		btn_busitype_back.setOnClickListener(this);
		
		// Starts with an empty list so the view has an adapter before the first response; this
		// adapter is replaced once data arrives.
		adapter = new BusiTypeAdapter(mactivity, new ArrayList<Map<String,Object>>(),busitypeid);
		listview.setAdapter(adapter);
		// Starts the header refresh as soon as the screen opens, so the list loads without a pull.
		listview.onHeaderRefresh();
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.btn_busitype_back:
			this.finish();
			break;
		}
	}
	
	@Override
	public void onHeaderRefresh() {
		
		//延迟加载
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadBusiType();
			}
		},500);
		
	}
	
	private void loadBusiType() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// The request goes out on a worker thread with no parameters, and the result
				// string, possibly null, is handed to type_handler.
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				String result = httpSend.sendPostData(ASCPUtil.getBusiTypeUrl(),list);
				Message msg = new Message();
				msg.obj = result;
				type_handler.sendMessage(msg);
			}
		}).start();
		
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so it is bound to
	 * the main looper and handleMessage runs on the UI thread.
	 */
	Handler type_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			// The refresh indicator is cleared first so it stops even when the result is null or
			// cannot be parsed.
			listview.onHeaderRefreshComplete();
			String result = (String)msg.obj;
			if(result != null) {
				
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map != null) {
					
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						
						String data = map.get("data").toString();
						List<Map<String, Object>> parsed = JsonAnalyze.getInstance().getByJsonArray(data);
						if(parsed != null) {
							listmap = parsed;
							
							// In search mode a "全部" row with id "0" is put in front, and it
							// borrows orgid and orgName from the first real row. The isEmpty check
							// keeps get(0) from failing on an empty list.
							if(state == 2 && !listmap.isEmpty()) {
								
								Map<String, Object> map_screen = new HashMap<String, Object>();
								map_screen.put("id","0");
								map_screen.put("busitypename","全部");
								map_screen.put("orgid",listmap.get(0).get("orgid").toString());
								map_screen.put("orgName",listmap.get(0).get("orgName").toString());
								listmap.add(0, map_screen);
							}
							
							// A fresh adapter replaces the empty placeholder, and the click
							// listener is attached only once real data exists.
							adapter = new BusiTypeAdapter(mactivity, listmap,busitypeid);
							listview.setAdapter(adapter);
							listview.setOnItemClickListener(new onItemClickListener());
						}
						
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						
						// The failure code calls the inherited refreshtoken(); any other code
						// leaves the list as it was.
						refreshtoken();
					}
				}
			}
		}
	};
	
	//监听listview的单击事件
	class onItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {

			// Row positions run one ahead of listmap indices, so position 1 selects listmap[0]; in
			// search mode that row is the "全部" entry.
			busitypeid = listmap.get(position - 1).get("id").toString();
			busitypename = listmap.get(position - 1).get("busitypename").toString();
			
			// The choice is written straight into the static instance of whichever screen opened
			// this one.
			if(state == 1) { //1是添加用户传递过来
				
				CustomerAddActivity.instance.busitypeid = busitypeid;
				CustomerAddActivity.instance.busitypename = busitypename;
				
			}else if(state == 2) { //2是列表搜索页面传递过来
				
				CustomerListActivity.instance.busitype = busitypeid;
				CustomerListActivity.instance.busitypeName = busitypename;
			}
			
			adapter.busitypeid = busitypeid;
			adapter.notifyDataSetChanged();
			BusiTypeActivity.this.finish();
			
		}
	}
	
}
