/*
 * Shows the list of client statuses so the user can pick one, then returns the choice to the
 * screen that opened it. The extras give the current status id and name and a state flag; the list
 * loads as soon as the screen opens. loadStatus posts a request with no parameters on a background
 * thread and the handler parses the reply on the main thread. With state 2 an "all" entry with id
 * "0" is put first. A tap stores the chosen id and name on CustomerAddActivity.instance (state 1)
 * or CustomerListActivity.instance (state 2), updates the adapter and closes the screen.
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
import com.lannovik.acsp.software.adapter.StatusAdapter;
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

/**
   * 客户状态列表
 */
public class CustomerStatusActivity extends BaseActivity implements View.OnClickListener,ListViewHeaderRefresh.OnHeaderRefreshListener{
	private Button btn_status_back = null;
	private ListViewHeaderRefresh listview = null;
	private StatusAdapter adapter = null;
	private List<Map<String,Object>> listmap = null;
	private Activity mactivity = null;
	private HttpSend httpSend = null;
	private String statusname = "";
	private String statusid = "";
	/**
	 * 1 sends the choice to CustomerAddActivity; 2 sends it to CustomerListActivity and adds the
	 * "all" entry; any other value only closes the screen.
	 */
	private int state = 1;//展示状态标志
	private Intent intent = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.customer_status);
		mactivity = this;
		init();
	}
	
	private void init(){
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must be present; a missing state reads as 0 from getInt, so a tap then writes
		// the choice nowhere.
		statusid = bundle.getString("statusid");
		statusname = bundle.getString("statusname");
		state = bundle.getInt("state");
		
		btn_status_back = (Button)findViewById(R.id.btn_status_back);
		listview = (ListViewHeaderRefresh)findViewById(R.id.list_status);
		listview.setonHeaderRefreshListener(this);
		
		btn_status_back.setOnClickListener(this);
		
		// The currently selected id is passed to the adapter along with the rows.
		adapter = new StatusAdapter(mactivity,new ArrayList<Map<String,Object>>(),statusid);
		listview.setAdapter(adapter);
		// Loads the list at once on open instead of waiting for a pull.
		listview.onHeaderRefresh();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_status_back:
			finish();
			break;
		}
	}

	@Override
	public void onHeaderRefresh() {
		listview.postDelayed(new Runnable() {
			public void run() {
				loadStatus();
			}
		}, 500);
	}
	
	private void loadStatus(){
		new Thread(new Runnable(){
			public void run() {
				String request_url = ASCPUtil.getClientStatusUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				String res = httpSend.sendPostData(request_url, pairs);
				Message msg = new Message();
				msg.obj = res;
				status_handler.sendMessage(msg);
			}
		}).start();
	}
	
	Handler status_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The indicator is closed on every reply, including a null or failed one.
			listview.onHeaderRefreshComplete();
			String res = (String)msg.obj;
			if(res!=null){
				Map<String,Object> map = JsonAnalyze.getInstance().getbyJsonObject(res);
				if(map!=null){
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data = map.get("data").toString();
						
						List<Map<String, Object>> parsed = JsonAnalyze.getInstance().getByJsonArray(data);
						// A reply that does not parse keeps the previous rows and adapter.
						if(parsed!=null){
							listmap = parsed;
							
							// when filtering, offer an "all" entry first
							if(state==2 && !listmap.isEmpty()){
								Map<String,Object> map_screen = new HashMap<String, Object>();
								map_screen.put("id", "0");
								map_screen.put("clientstatusname", "全部");
								// orgid and orgName are copied from the first server row. An empty
								// data array skips this entry.
								map_screen.put("orgid", listmap.get(0).get("orgid").toString());
								map_screen.put("orgName", listmap.get(0).get("orgName").toString());
								// Inserted at index 0, so with the refresh header it shows at list
								// position 1.
								listmap.add(0, map_screen);
							}
							adapter = new StatusAdapter(mactivity,listmap,statusid);
							listview.setAdapter(adapter);
							listview.setOnItemClickListener(new onItemClickListener());
						}
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						// Nothing is shown on this path; the list keeps what it had.
						refreshtoken();
					}
				}
			}
		}
	};
	
	class onItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// position 0 is the refresh header
			statusid = listmap.get(position-1).get("id").toString();
			statusname = listmap.get(position-1).get("clientstatusname").toString();
			if(state==1){
				// The choice is written straight onto the static instance of the opening screen,
				// so that instance must be set before this screen is closed.
				CustomerAddActivity.instance.statusid = statusid;
				CustomerAddActivity.instance.statusname = statusname;
			}else if(state==2){
				CustomerListActivity.instance.clientstatus = statusid;
				CustomerListActivity.instance.clientstatusName = statusname;
			}
			// The adapter is updated with the new selection before the screen closes.
			adapter.statusid = statusid;
			adapter.notifyDataSetChanged();
			finish();
		}
	}
}
