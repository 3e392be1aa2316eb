/*
 * Lets the user pick one or more enabled punch devices and hands the chosen ids and names back to
 * AddUserActivity. init reads deviceId and deviceName from the intent and accountId from the
 * private "user" preferences, installs an empty adapter and triggers a refresh. Each refresh waits
 * 500 ms and then fetches that account's device list with a GET on a worker thread. device_hanlder
 * filters the list and shows it on the main thread. Tapping the OK image runs SetDeviceName, which
 * reads the selection directly from the adapter's list.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.UserPunchDeviceAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserPunchDeviceActivity extends BaseActivity implements
		View.OnClickListener,
		com.lannovik.acsp.software.view.ListViewHeaderRefresh.OnHeaderRefreshListener {
	public UserPunchDeviceAdapter adapter = null;
	private Button btn_userdevice_back;
	private ListViewHeaderRefresh listview;
	private HttpSend httpSend = null;
	private Activity mactivity=null;
	private String deviceId="";
	private String deviceName="";
	private List<Map<String, Object>> listmap=null;
	/**
	 * Holds the filtered subset of listmap that the adapter actually displays.
	 */
	private List<Map<String, Object>> listmap_device=null;
	private SharedPreferences userspf=null;
	private String accountId="";
	private ImageView img_user_punch_device_ok;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_punchdevice);
		mactivity=this;
		init();
	}

	private void init() {
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		deviceId = bundle.getString("deviceId");
		deviceName = bundle.getString("deviceName");
	    userspf=getSharedPreferences("user",
				Context.MODE_PRIVATE);
	   // Falls back to an empty string when no accountId is stored; the value becomes the
	   // accountId query parameter of every load.
	   accountId=userspf.getString("accountId", "");
		btn_userdevice_back = (Button) findViewById(R.id.btn_punchdevice_back);
		listview = (ListViewHeaderRefresh) findViewById(R.id.list_punchdevice);
		listview.setonHeaderRefreshListener(this);
		btn_userdevice_back.setOnClickListener(this);
		
		img_user_punch_device_ok=(ImageView) findViewById(R.id.img_user_punch_device_ok);
		img_user_punch_device_ok.setOnClickListener(this);
		
		// deviceId is passed to every adapter built here, while deviceName is only stored in its
		// field.
		adapter = new UserPunchDeviceAdapter(mactivity, new ArrayList<Map<String, Object>>(), deviceId);
		listview.setAdapter(adapter);
		listview.onHeaderRefresh();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_punchdevice_back:
			finish();
			break;
		case R.id.img_user_punch_device_ok:
			SetDeviceName();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Joins the id and the name of every row whose select value is "1" into comma-separated
	 * strings, adding a comma only once a value is already present. For example, selected rows
	 * with ids 3 and 7 give "3,7", and with nothing selected both strings stay empty. The results
	 * overwrite deviceId and deviceName on AddUserActivity.instance before this screen closes.
	 */
	public void SetDeviceName(){
		String id="";
		String name="";
		 for (Map<String, Object> item : adapter.list) {
			 if(item.get("select").toString().equalsIgnoreCase("1")){
				 if(!id.equalsIgnoreCase(""))
				 id=id+",";
				 if(!name.equalsIgnoreCase(""))
					 name=name+",";
				id=id+item.get("id").toString();
				name=name+item.get("name").toString();
		 }
		 }
		 AddUserActivity.instance.deviceId=id;
		 AddUserActivity.instance.deviceName=name;
		 finish();
	}

	@Override
	public void onHeaderRefresh() {
		// 下拉
		listview.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				loadDevice();
			}
		}, 500);
    }
	
	private void loadDevice()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// 网络操作 在此写
				String url=ASCPUtil.queryDeviceListWithRelationUrl()+"?accountId="+accountId;
				httpSend=HttpSend.getInstance(mactivity);
				String result=httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				device_hanlder.sendMessage(msg);
			}
		}).start();
	}

	Handler device_hanlder = new Handler() {
		// Runs on the main thread because the handler was created there.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Stopping the refresh first ends the animation whatever the reply turns out to be.
			listview.onHeaderRefreshComplete();

			String result = (String)msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);

				if (map != null) {
					// 获取代码值
					String code = map.get("code").toString();
					// 如果成功
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {

						String data = map.get("data").toString();
						listmap = JsonAnalyze.getInstance().getByJsonArray(data);
						if (listmap != null) {
							// Keeps only the entries whose deviceStatus is "1". For example, four
							// devices with statuses 1, 0, 1 and 2 give a two-row list, while
							// listmap still holds all four.
							listmap_device=new ArrayList<Map<String, Object>>();
							for(int i=0;i<listmap.size();i++){
							    if(listmap.get(i).get("deviceStatus").toString().equals("1")){
							    	listmap_device.add(listmap.get(i));
							    }
							}
							adapter = new UserPunchDeviceAdapter(mactivity, listmap_device, deviceId);

							listview.setAdapter(adapter);
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// Other codes leave the current adapter in place.
						refreshtoken();
					}
				}
			}
		}
	};
}
