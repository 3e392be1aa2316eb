/*
 * Collects a Wi-Fi network name and password and passes them as "ssid" and "password" extras to
 * WifiDeviceActivity. On start it turns Wi-Fi on if it is off; if it is connected or connecting,
 * it fills the name from the current connection. A full-screen popup lists the latest scan
 * results. Its header refresh runs once at creation and on each pull: after 500 ms it reads the
 * results on a worker thread, and wifi_handler rebuilds the list on the main thread. Tapping a row
 * closes the popup and fills the name field. The eye icon toggles the password field between
 * visible and masked input.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.WifiAdapter;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;

public class WifiActivity extends BaseActivity implements View.OnClickListener,ListViewHeaderRefresh.OnHeaderRefreshListener
{
	private Button btn_wifi_back;
	private TextView text_wifi_name;
	private EditText text_wifi_password;
	private ImageView img_wifi_select;
	private ImageView img_wifi_password;
	private Button btn_wifi_next;
	
	private Activity mactivity = null;
	private PopupWindow popup;
	private ListViewHeaderRefresh listview;
	private View view;
	private WifiAdapter adapter = null; 
	
	private WifiManager wifiManager;
	private ConnectivityManager connectManager;
	/**
	 * Replaced by each result list delivered to wifi_handler; item clicks index into whichever
	 * list was set last.
	 */
	private ArrayList<ScanResult> list_wifi = new ArrayList<ScanResult>();
	
	/**
	 * true after a toggle to masked input and false after a toggle to visible input, so the first
	 * tap masks the field.
	 */
	private boolean showpassword = false;

	
 @Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.wifi);
	mactivity = this;
	init();
	initPopu();
}

 private void init(){
	 btn_wifi_back = (Button) findViewById(R.id.btn_wifi_back);
	 text_wifi_name = (TextView) findViewById(R.id.text_wifi_name);
	 text_wifi_password = (EditText) findViewById(R.id.text_wifi_password);
	 img_wifi_select = (ImageView) findViewById(R.id.img_wifi_select);
	 img_wifi_password = (ImageView) findViewById(R.id.img_wifi_password);
	 btn_wifi_next = (Button) findViewById(R.id.btn_wifi_next);
	 btn_wifi_back.setOnClickListener(this);
	 img_wifi_select.setOnClickListener(this);
	 img_wifi_password.setOnClickListener(this);
	 btn_wifi_next.setOnClickListener(this);
	 
	 wifiManager = (WifiManager) mactivity.getSystemService(Context.WIFI_SERVICE); 
	 connectManager = (ConnectivityManager) mactivity .getSystemService(Context.CONNECTIVITY_SERVICE); 
	 NetworkInfo.State wifi_state = connectManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI).getState();
	 // When Wi-Fi was off it is only switched on here and the name stays empty; the user can then
	 // choose a network from the popup.
	 if(!wifiManager.isWifiEnabled()){//当前是否已开，如未开则开启
		 wifiManager.setWifiEnabled(true); 
	 }else if(wifi_state ==  NetworkInfo.State.CONNECTED || wifi_state ==  NetworkInfo.State.CONNECTING)
	 {
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if(wifiInfo!=null)
		{
			String ssid = wifiInfo.getSSID();
			// getSSID usually returns the name wrapped in double quotes. When it starts with one,
			// every quote character is removed, so "\"Office\"" becomes Office.
			if(ssid.startsWith("\""))
			{
				text_wifi_name.setText(ssid.replace("\"", ""));
			}else{
				text_wifi_name.setText(ssid);
			}
		}
	 }
 }

@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_wifi_back:
		finish();
		break;
	case R.id.img_wifi_select:
		popup.showAtLocation(v, Gravity.CENTER, 0, 0);
		break;
		
	case R.id.img_wifi_password:
		if(showpassword)
		{
			showpassword = false;
			img_wifi_password.setImageResource(R.drawable.img_wifi_password_show);
			// VISIBLE_PASSWORD shows the characters and the plain PASSWORD variation masks them.
			text_wifi_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
		}else
		{
			showpassword = true;
			img_wifi_password.setImageResource(R.drawable.img_wifi_password_hide);
			text_wifi_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		break;
	case R.id.btn_wifi_next:
		// Both values are trimmed before they are checked and sent, so leading and trailing spaces
		// are dropped from each.
		String ssid = text_wifi_name.getText().toString().trim();
		String password = text_wifi_password.getText().toString().trim();
		// The name is checked first, so when both fields are empty only the name message appears.
		if(!AppUtil.isTrimempty(ssid))
		{
			if(!AppUtil.isTrimempty(password))
			{
				Intent intent = new Intent(mactivity,WifiDeviceActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("ssid", ssid);
				bundle.putString("password", password);
				intent.putExtras(bundle);
				startActivity(intent);
				// Calling finish after startActivity removes this screen, so back from
				// WifiDeviceActivity does not return here.
				finish();
			}else{
				AppUtil.showToast(mactivity, "wifi密码不能为空");
			}	
		}else{
			AppUtil.showToast(mactivity, "wifi名称不能为空");
		}
		
		break;
	default:
		break;
	}
}

 private void initPopu()
 {
	 // The popup fills the screen. A background drawable together with focusable and
	 // outside-touchable lets an outside touch or the back key dismiss it.
	 popup = new PopupWindow(mactivity);
	 view = getLayoutInflater().inflate(R.layout.popup_wifi, null);
	 popup.setWidth(FrameLayout.LayoutParams.FILL_PARENT);
	 popup.setHeight(FrameLayout.LayoutParams.FILL_PARENT);
	 popup.setBackgroundDrawable(new BitmapDrawable());
	 popup.setFocusable(true);
	 popup.setOutsideTouchable(true);
	 popup.setContentView(view);
	 
	 listview = (ListViewHeaderRefresh) view.findViewById(R.id.list_wifi);
	 listview.setonHeaderRefreshListener(this);
	 adapter = new WifiAdapter(mactivity, list_wifi);
     listview.setAdapter(adapter);
     
     // Starts the first load while the popup is still hidden, so the list can already be filled
     // when it is first shown.
     listview.onHeaderRefresh();
 }

@Override
public void onHeaderRefresh() {
	// Posts the load 500 ms later on the UI thread; loadWifi then reads the scan results on a
	// worker thread.
	listview.postDelayed(new Runnable() {
        @Override
        public void run() {
        	loadWifi();
        }
    }, 500);
}

private void loadWifi()
{
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			// Reads the results of the most recent scan; no new scan is requested here. The results
			// are handed to wifi_handler, which replaces list_wifi on the main thread.
			ArrayList<ScanResult> results = (ArrayList<ScanResult>) wifiManager.getScanResults();
			
			Message msg = new Message();
			msg.what = 1;
			msg.obj = results;
			wifi_handler.sendMessage(msg);
		}
	}).start();
}

 Handler wifi_handler = new Handler() {
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Completes the header refresh first, so it resets even when no list arrives.
		listview.onHeaderRefreshComplete();
		int what = msg.what;
		list_wifi = (ArrayList<ScanResult>) msg.obj;
		// getScanResults may return null, so a new adapter and click listener are set only for a
		// non-null list.
		if (list_wifi!= null) {
			adapter = new WifiAdapter(mactivity, list_wifi);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new onItemclickListener());
		}
	};
 };
 
 class onItemclickListener implements AdapterView.OnItemClickListener{

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Closes the popup first; the chosen row's SSID then replaces the text in the name field.
		popup.dismiss();
		//列表带下拉刷新头部，位置需减一
		text_wifi_name.setText(list_wifi.get(position-1).SSID);
	}
	 
 }

}
