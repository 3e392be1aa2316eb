/*
 * Takes a Wi-Fi ssid and password from the intent extras, starts XlwDevice smart config and a
 * device search on a header refresh, and lists the devices found by mac and ip. Library callbacks
 * arrive through a listener: onSearchFound rebuilds the list, while onReceive and onSendError post
 * Message codes to MsgHandler. The handler ends the refresh, closes the progress dialog and shows
 * a toast. Tapping a row opens that dialog and connects to the row's mac, and the reply's SN=
 * token is shown. onDestroy detaches everything and releases the library, and the destroyed flag
 * stops a delayed start that is still pending.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.WifiDeviceAdapter;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;
import com.renrolor.util.XlwDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiDeviceActivity extends BaseActivity implements View.OnClickListener, ListViewHeaderRefresh.OnHeaderRefreshListener{

	private String ssid = "";
	private String password = "";
	private Button btn_wifidevice_back;
	private Activity mactivity = null;
	/**
	 * Each entry is one device map with the keys "mac" and "ip". DoChooseDevice replaces the whole
	 * list instead of clearing it, so the item listener always reads the current list.
	 */
	private List<Map<String, Object>> listmap = new ArrayList<Map<String, Object>>();
	private ListViewHeaderRefresh listview;
	private WifiDeviceAdapter adapter = null;
	private Dialog dialog = null;
	/**
	 * This is set in onDestroy and checked by the delayed refresh runnable, so a search posted
	 * just before closing never starts after the library has been released.
	 */
	private boolean destroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_device);
		mactivity = this;
		init();
	}

	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// getExtras returns null when the intent carries no extras, so the caller must supply a
		// Bundle or the next line throws.
		ssid = bundle.getString("ssid");
		password = bundle.getString("password");

		System.out.println("ssid=" +ssid);

		btn_wifidevice_back = (Button) findViewById(R.id.btn_wifidevice_back);
		listview = (ListViewHeaderRefresh) findViewById(R.id.list_wifidevice);
		listview.setonHeaderRefreshListener(this);

		btn_wifidevice_back.setOnClickListener(this);

		adapter = new WifiDeviceAdapter(mactivity,listmap);
		listview.setAdapter(adapter);

		listview.onHeaderRefresh();
		
		XlwDevice.getInstance().SetXlwDeviceListener(new XlwDevice.XlwDeviceListener() {
			@Override
			public boolean onSmartFound(String mac, String ip, String version, String capability, String ext) {
				XlwDevice.getInstance().SmartConfigStop();
				return true;
			}

			@Override
			public boolean onSearchFound(String mac, String ip, String version, String capability, String ext) {
				DoChooseDevice();
				return true;
			}

			@Override
			public void onStatusChange(String mac, int status) {
			}

			@Override
			public void onReceive(String mac, byte[] data, int length) {
				// The reply is decoded from the first length bytes with the default charset and
				// posted with code 101, so parsing and the toast run on the handler's thread.
				String rsp = new String(data, 0, length);
				Message msg = new Message();
				msg.obj = rsp;
				msg.what = 101;
				MsgHandler.sendMessage(msg);
			}

			@Override
			public void onSendError(String mac, int sn, int err) {
				Message msg = new Message();
				// The known codes -1, -10, -2, -11, -3 and -4 pass through unchanged, and any
				// other code becomes the generic 100. Both stay distinct from 101, which the
				// handler uses for replies.
				if (err == -1)
					msg.what = -1;
				else if (err == -10)
					msg.what = -10;
				else if (err == -2)
					msg.what = -2;
				else if (err == -11)
					msg.what = -11;
				else if (err == -3)
					msg.what = -3;
				else if (err == -4)
					msg.what = -4;
				else
					msg.what = 100;
				MsgHandler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		// Config and search are stopped and the listener and queued messages are dropped before
		// LibraryRelease, so this activity gets no more callbacks or handler work after the
		// release.
		XlwDevice.getInstance().SmartConfigStop();
		XlwDevice.getInstance().DeviceSearchStop();
		XlwDevice.getInstance().SetXlwDeviceListener(null);
		MsgHandler.removeCallbacksAndMessages(null);
		XlwDevice.getInstance().LibraryRelease();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_wifidevice_back:
			finish();
			break;
		}
	}

	@Override
	public void onHeaderRefresh() {
		// The start runs 500 ms later on the list view's queue and is skipped if the activity was
		// destroyed during the wait.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (destroyed)
					return;
				XlwDevice.getInstance().SmartConfigStart(ssid, password, 120000);
				XlwDevice.getInstance().DeviceSearch();
			}
		}, 500);
	}
	
	public Handler MsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, whether an error or a reply, ends the refresh indicator and closes
			// the SN dialog if one is open. Setting the field to null prevents a second dismiss.
			listview.onHeaderRefreshComplete();
			if (dialog != null)
			{
				dialog.dismiss();
				dialog = null;
			}
			if (msg.what == -1)
			{
				AppUtil.showToast(mactivity, "onSendError():send busy");
			}
			else if (msg.what == -10)
			{
				AppUtil.showToast(mactivity, "onSendError():send time out");
			}
			else if (msg.what == -2)
			{
				AppUtil.showToast(mactivity, "onSendError():device mac invalid");
			}
			else if (msg.what == -11)
			{
				AppUtil.showToast(mactivity, "onSendError():device offline");
			}
			else if (msg.what == -3)
			{
				AppUtil.showToast(mactivity, "onSendError():device not in local network");
			}
			else if (msg.what == -4)
			{
				AppUtil.showToast(mactivity, "onSendError():device not in local network");
			}
			else if (msg.what == 100)
			{
				AppUtil.showToast(mactivity, "onSendError()");
			}
			else if (msg.what == 101)
			{
				// Only the text after the SN= marker is used, and only its first space-separated
				// token. Replies without the marker, or with nothing after it, are ignored without
				// a toast.
				String[] strtemp = AppUtil.strsplit((String)msg.obj, "SN=");
				if (strtemp == null)
					return;
				if (strtemp.length <= 1)
					return;
				strtemp = AppUtil.strsplit(strtemp[1], " ");
				if (strtemp == null)
					return;
				if (strtemp.length <= 0)
					return;
				String sn = strtemp[0];
				AppUtil.showToast(mactivity, sn);
			}
		}
	};
	
	private void DoChooseDevice()
	{
		// This runs as soon as a search finds a device. It stops config and search, then copies
		// device indices 0 to count-1 from the library into a new list.
		listview.onHeaderRefreshComplete();
		XlwDevice.getInstance().SmartConfigStop();
		XlwDevice.getInstance().DeviceSearchStop();
		int count = XlwDevice.getInstance().DeviceCount();
		listmap = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < count; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mac",XlwDevice.getInstance().DeviceMacGet(i));
			map.put("ip",XlwDevice.getInstance().DeviceIpGet(i));
			listmap.add(map);
		}
		// A new adapter is needed because the old one was built on the previous list object, which
		// no longer matches listmap.
		adapter = new WifiDeviceAdapter(mactivity,listmap);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new onItemclickListener());
	}
	
	class onItemclickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The dialog is kept in a field so MsgHandler can dismiss it when the connect attempt
			// returns a reply or an error.
			dialog = CustomProgressDialog.createDialog(mactivity,"正在查找SN...");
			dialog.show();
			// position is offset by one for the list header
			XlwDevice.getInstance().DeviceConnect(listmap.get(position-1).get("mac").toString());
		}
	}
}
