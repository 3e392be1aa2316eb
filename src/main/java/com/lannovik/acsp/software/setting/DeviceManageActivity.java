/*
 * Shows the logged-in account's devices in a pull-to-refresh list and offers a bottom dialog for
 * adding a device over the network or over Wi-Fi. A refresh can start from init, from the list
 * header or from onResume. It waits 500 ms and checks connectivity, then loadDeviceList fetches
 * the list on a worker thread and passes the raw response to device_handler on the main thread.
 * The handler parses the response, swaps in a new adapter on success and shows or hides the
 * empty-list message. SystemConstant.isDeviceRefresh is shared state: onResume reloads only when
 * it is true, and opening either add screen here sets it to false.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.DeviceManageAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceManageActivity extends BaseActivity implements View.OnClickListener,
		ListViewHeaderRefresh.OnHeaderRefreshListener {

	private ListViewHeaderRefresh listview;

	private Button btn_devicemanage_back;
	private TextView text_devicemanage_message;
	private ImageView img_devicemanage_add;

	private DeviceManageAdapter adapter = null;
	private Activity mactivity;

	private HttpSend httpSend = null;

	/**
	 * Holds the last successfully parsed device rows. It keeps that value when a later response
	 * fails or is rejected, so the empty message then reflects the earlier result.
	 */
	public List<Map<String, Object>> listmap = null;

	// popoudialog
	private Dialog popu_dialog;
	private RelativeLayout parent_device;
	private Button btn_popoudevice_network;
	private Button btn_popoudevice_wifi;

	private SharedPreferences userspf = null;
	/**
	 * Read once in init from the "user" preferences. A missing key gives an empty string, which is
	 * still sent as the accountId query value.
	 */
	private String accountId;

	private Intent intent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_manage);
		mactivity = DeviceManageActivity.this;
		init();
		initpopu();
	}

	private void init() {
		userspf = getSharedPreferences("user", 0);
		accountId = userspf.getString("accountId", "");

		btn_devicemanage_back = (Button) findViewById(R.id.btn_devicemanage_back);
		text_devicemanage_message = (TextView) findViewById(R.id.text_devicemanage_message);
		img_devicemanage_add = (ImageView) findViewById(R.id.img_devicemanage_add);
		listview = (ListViewHeaderRefresh) findViewById(R.id.devicemanage_list);
		listview.setonHeaderRefreshListener(this);
		btn_devicemanage_back.setOnClickListener(this);
		img_devicemanage_add.setOnClickListener(this);

		// Starts with an empty list so the view has an adapter before the first response arrives.
		// device_handler replaces it with a new adapter rather than updating this one.
		adapter = new DeviceManageAdapter(DeviceManageActivity.this, new ArrayList<Map<String, Object>>());
		listview.setAdapter(adapter);
		// Starts the first load at once; the result arrives later through device_handler.
		listview.onHeaderRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the reload when the flag is false, as it is right after an add screen is launched
		// from onClick.
		if (SystemConstant.isDeviceRefresh) {
			listview.onHeaderRefresh();
		}
	}

	// initpopu
	private void initpopu() {
		View view = LayoutInflater.from(mactivity).inflate(R.layout.popup_menu_device, null);
		popu_dialog = new Dialog(mactivity);
		popu_dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Moves the window up by one density unit: with a density of 2.0 the y offset becomes -2
		// pixels.
		android.view.WindowManager.LayoutParams params = popu_dialog.getWindow().getAttributes();
		params.y = (int) (-1 * ResUtils.density);
		popu_dialog.getWindow().setAttributes(params);
		popu_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Must come before setContentView on the next line, because Android rejects window
		// features requested after the content is set.
		popu_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popu_dialog.setContentView(view);
		popu_dialog.getWindow().setGravity(Gravity.BOTTOM);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = popu_dialog.getWindow().getAttributes();
		// Sets the dialog to the full display width, so with bottom gravity it shows as a strip
		// along the bottom edge.
		p.width = d.getWidth();
		popu_dialog.getWindow().setAttributes(p);

		btn_popoudevice_network = (Button) view.findViewById(R.id.btn_popoudevice_network);
		btn_popoudevice_wifi = (Button) view.findViewById(R.id.btn_popoudevice_wifi);
		parent_device = (RelativeLayout) view.findViewById(R.id.parent_device);
		btn_popoudevice_network.setOnClickListener(this);
		btn_popoudevice_wifi.setOnClickListener(this);
		// A tap on the root layout of the dialog content dismisses the dialog.
		parent_device.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_devicemanage_back:
			finish();
			break;
		case R.id.img_devicemanage_add:
			popu_dialog.show();
			break;
		case R.id.parent_device:
			popu_dialog.dismiss();
			break;
		case R.id.btn_popoudevice_network:
			intent = new Intent(mactivity, AddDeviceActivity.class);
			startActivity(intent);
			// Cleared after the launch, so onResume skips the automatic reload unless the flag is
			// set to true again before this screen resumes.
			SystemConstant.isDeviceRefresh = false;
			popu_dialog.dismiss();
			break;
		case R.id.btn_popoudevice_wifi:
			intent = new Intent(mactivity, WifiActivity.class);
			startActivity(intent);
			SystemConstant.isDeviceRefresh = false;
			popu_dialog.dismiss();
			break;
		}
	}

	@Override
	public void onHeaderRefresh() {
		// The 500 ms delay runs on the main thread, so the network check and the toast happen
		// there before any background work starts.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AppUtil.isNetworkAvailable(DeviceManageActivity.this)) {
					loadDeviceList();
				} else {
					AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
					// Ends the header animation right away, because no handler message will arrive
					// to end it.
					listview.onHeaderRefreshComplete();
				}
			}
		}, 500);
	}

	public void loadDeviceList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				// With accountId "42", the request is the device-list URL followed by
				// "?accountId=42".
				String urlString = ASCPUtil.queryDeviceListWithRelationUrl() + "?accountId=" + accountId;
				final String result = httpSend.sendGetData(urlString);
				Message msg = new Message();
				msg.obj = result;
				// Passes the result string, which may be null, to the main thread; views are
				// touched only inside device_handler.
				device_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * update views.
	 */
	Handler device_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			// Ends the refresh first, so the header stops on every outcome, including null or
			// unparsable responses.
			listview.onHeaderRefreshComplete();
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null) {
					// The response body is an object whose "code" picks the branch; on success,
					// its "data" field holds the JSON array of device rows.
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						listmap = JsonAnalyze.getInstance().getByJsonArray(data);
						if (listmap != null) {
							adapter = new DeviceManageAdapter(DeviceManageActivity.this, listmap);
							listview.setAdapter(adapter);
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// A fail code calls refreshtoken from the base class and leaves the list
						// unchanged.
						refreshtoken();
					}
				}
			}

			// Decides from listmap, not from this response alone: a first load that fails shows
			// the message, while a failure after a good load keeps it hidden.
			if (listmap != null && listmap.size() > 0) {
				text_devicemanage_message.setVisibility(View.GONE);
			} else {
				text_devicemanage_message.setVisibility(View.VISIBLE);
			}
		}
	};
}
