/*
 * Lets the user choose one or more locations and writes the choice back into
 * AddUserActivity.instance. onCreate reads the current locationId and locationName extras, shows
 * an empty adapter and starts a header refresh. After 500 ms, loadRole fetches every location on a
 * worker thread, and location_hanlder swaps in an adapter over the parsed list, passing it
 * locationId. The confirm image calls SetLocationName, which reads the entries flagged select "1"
 * from the adapter's current list.
 */
package com.lannovik.acsp.software.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.UserLocationAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserLocationActivity extends BaseActivity implements View.OnClickListener, ListViewHeaderRefresh.OnHeaderRefreshListener {

	private Button btn_userlocation_back;
	private ImageView img_user_location_ok;
	private ListViewHeaderRefresh listview;
	public UserLocationAdapter adapter = null;
	private HttpSend httpSend = null;
	private Activity mactivity = null;
	/**
	 * Both values are overwritten by the starting intent's extras in init; locationId is handed to
	 * every adapter built here.
	 */
	private String locationId = "";
	private String locationName = "";
	
	private List<Map<String, Object>> listmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_location);
		mactivity = this;
		init();
	}

	private void init() {
		Intent  intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		locationId = bundle.getString("locationId");
		locationName = bundle.getString("locationName");
		img_user_location_ok = (ImageView) this
				.findViewById(R.id.img_user_location_ok);
		img_user_location_ok.setOnClickListener(this);
		btn_userlocation_back = (Button) this
				.findViewById(R.id.btn_userlocation_back);
		listview = (ListViewHeaderRefresh) this
				.findViewById(R.id.list_userlocation);
		listview.setonHeaderRefreshListener(this);
		btn_userlocation_back.setOnClickListener(this);
		adapter = new UserLocationAdapter(mactivity, new ArrayList<Map<String,Object>>(), locationId);
		listview.setAdapter(adapter);
		listview.onHeaderRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_userlocation_back:
			finish();
			break;
		case R.id.img_user_location_ok:
			SetLocationName();
			break;
		}
	}
	
	/**
	 * Joins the id and localeTimeName of each entry with select "1" using commas, for example ids
	 * 3 and 7 named "A" and "B" give "3,7" and "A,B". With nothing selected, both become empty
	 * strings. AddUserActivity.instance must be non-null here.
	 */
	public void SetLocationName() {
		String id = "";
		String name = "";
		// Every entry must carry "select", "id" and "localeTimeName" keys, or toString throws.
		for (Map<String, Object> map : adapter.list) {
			if (map.get("select").toString().equalsIgnoreCase("1")) {
				if (!id.equalsIgnoreCase("")) {
					id += ",";
				}
				if (!name.equalsIgnoreCase("")) {
					name += ",";
				}
				id += map.get("id").toString();
				name += map.get("localeTimeName").toString();
			}
		}
		AddUserActivity.instance.locationId = id;
		AddUserActivity.instance.locationName = name;
		finish();
	}
	
	/**
	 * 刷新下拉列表
	 */
	@Override
	public void onHeaderRefresh() {
		// Unlike the device screen, there is no network check; the request starts 500 ms after the
		// refresh.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadRole();
			}
		}, 500);
	}
	
	private void loadRole() {
		new Thread(new Runnable() {
			public void run() {
				String url = ASCPUtil
						.getShowOrgLocationsUrl();
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				location_hanlder.sendMessage(msg);
			}
		}).start();
	}
	
	Handler location_hanlder = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stops the spinner first, so it ends even when the result is null or cannot be
			// parsed.
			listview.onHeaderRefreshComplete();
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data = map.get("data").toString();
						listmap = JsonAnalyze.getInstance().getByJsonArray(data);
						if (listmap != null) {
							// A fresh adapter is built on each load, so selections made before a
							// refresh are discarded.
							adapter = new UserLocationAdapter(mactivity, listmap, locationId);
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
