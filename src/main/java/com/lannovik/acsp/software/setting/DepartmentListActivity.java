/*
 * Shows a pull-to-refresh list of departments fetched from the server. A header refresh waits 500
 * ms, then loadOrgan posts a request with no parameters on a worker thread. organ_hanlder then
 * handles the reply on the main thread. A success reply replaces the adapter with one built from
 * the returned data array; the failure code calls refreshtoken.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.DepartmentListAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class DepartmentListActivity extends BaseActivity implements View.OnClickListener,ListViewHeaderRefresh.OnHeaderRefreshListener{

	private Button btn_departmentlist_back;
	private ListViewHeaderRefresh listview;
	public DepartmentListAdapter adapter=null;
	private List<Map<String, Object>> listmap=null;
	private HttpSend httpSend=null;
	private Activity mactivity=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.department_list);
		mactivity=this;
		init();
	}
	
	private void init(){
		btn_departmentlist_back=(Button)findViewById(R.id.btn_departmentlist_back);
		listview=(ListViewHeaderRefresh)findViewById(R.id.list_department);
		listview.setonHeaderRefreshListener(this);
		btn_departmentlist_back.setOnClickListener(this);
		// Starts with an empty adapter so the list has something to show before the first reply
		// arrives.
		adapter=new DepartmentListAdapter(mactivity,new ArrayList<Map<String,Object>>());
		listview.setAdapter(adapter);
		// Calls the refresh callback directly, so the first load happens when the screen opens,
		// with no pull by the user.
		listview.onHeaderRefresh();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_departmentlist_back:
				this.finish();
				break;
		}
	}

	@Override
	public void onHeaderRefresh() {
		// postDelayed runs loadOrgan on the UI thread after 500 ms; loadOrgan then starts its own
		// thread for the network call.
		listview.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadOrgan();
			}
		},500);
	}
	
	
	private void loadOrgan(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url=ASCPUtil.getshowSubTreeDataUrl();
				List<NameValuePair> list=new ArrayList<NameValuePair>();
				httpSend=HttpSend.getInstance(mactivity);
				String res=httpSend.sendPostData(url, list);
				
				Message msg=new Message();
				msg.obj=res;
				organ_hanlder.sendMessage(msg);
			}
		}).start();
	}
	
	
	/**
	 * Created on the main thread, so handleMessage can update the list view directly.
	 */
	Handler organ_hanlder=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ends the refresh indicator before checking the reply, so it stops even when the
			// reply is null or cannot be parsed.
			listview.onHeaderRefreshComplete();
			String res=(String)msg.obj;
			System.out.println("res="+res);
			if(res!=null){
				Map<String,Object> map=JsonAnalyze.getInstance().getbyJsonObject(res);
				if(map!=null){
					String code=map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data=map.get("data").toString();
						listmap=JsonAnalyze.getInstance().getByJsonArray(data);
						if(listmap!=null){
							// Each successful load builds a new adapter around the parsed list
							// instead of updating the existing one.
							adapter=new DepartmentListAdapter(mactivity,listmap);
							listview.setAdapter(adapter);
						}
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						refreshtoken();
					}
				}
			}
		}
	};
	
}
