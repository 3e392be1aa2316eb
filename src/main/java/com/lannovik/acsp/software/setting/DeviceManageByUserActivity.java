/*
 * Shows a refreshable list of devices, with their issue and fingerprint status, for the person
 * named in the launching intent. A refresh waits 500 ms and checks connectivity, then loadData
 * builds the rows on the main thread without making a request. The same listmap instance backs
 * both adapters created here.
 */
package com.lannovik.acsp.software.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.DeviceManageByUserListViewAdapter;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceManageByUserActivity extends BaseActivity implements View.OnClickListener,
		ListViewHeaderRefresh.OnHeaderRefreshListener {

	private ListViewHeaderRefresh listview;
	private Button btn_device_manage_by_user_back;

	private DeviceManageByUserListViewAdapter adapter_list;

	private TextView device_manage_by_user_title;

	private DeviceManageByUserActivity mActivity;
	private Intent intent;
	private String name;

	List<Map<String, Object>> listmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_manage_by_user);
		mActivity = this;
		init();
	}

	private void init() {
		intent = getIntent();
		// The launching intent must carry extras with a "name" string, which becomes the title
		// text.
		name = intent.getExtras().getString("name");
		btn_device_manage_by_user_back = (Button) findViewById(R.id.btn_device_manage_by_user_back);
		btn_device_manage_by_user_back.setOnClickListener(this);
		listview = (ListViewHeaderRefresh) findViewById(R.id.listview_device_manage_by_user);
		listview.setonHeaderRefreshListener(this);

		listmap = new ArrayList<Map<String, Object>>();
		adapter_list = new DeviceManageByUserListViewAdapter(mActivity, listmap);
		// An empty adapter is set first; the onHeaderRefresh call below then starts the first
		// load.
		listview.setAdapter(adapter_list);
		// 在加载时显示progress bar
		listview.onHeaderRefresh();

		device_manage_by_user_title = (TextView) findViewById(R.id.device_manage_by_user_title);
		device_manage_by_user_title.setText(name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_device_manage_by_user_back:
			this.finish();
			break;
		}
	}

	@Override
	public void onHeaderRefresh() {

		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AppUtil.isNetworkAvailable(mActivity)) {
					loadData();
				} else {
					// When offline, the header stops and the list keeps its current rows.
					listview.onHeaderRefreshComplete();
					AppUtil.showToast(mActivity, "网络连接异常，请先检查网络连接状态");
				}
			}
		}, 500);

	}

	public void loadData() {
		// Clearing reuses the same list object, so rows never pile up across refreshes.
		listmap.clear();

		for (int i = 0; i < 5; i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("name", "打卡机" + (i + 1));
			// Rows alternate by index: i = 0, 2 and 4 get "已经下发" (issued), while i = 1 and 3 get
			// "还未下发" (not issued), all with fingerprints not yet recorded.
			if (i % 2 == 0) {
				m.put("issued", "已经下发");
				m.put("collection", "还未录取指纹");
			} else {
				m.put("issued", "还未下发");
				m.put("collection", "还未录取指纹");
			}

			// Overrides the odd-index default for the fourth row, "打卡机4", marking it as issued
			// with its fingerprint recorded.
			if (i == 3) {
				m.put("issued", "已经下发");
				m.put("collection", "已经录取指纹");
			}
			listmap.add(m);
		}

		adapter_list = new DeviceManageByUserListViewAdapter(mActivity, listmap);
		listview.setAdapter(adapter_list);

		// Completes here directly, because loadData runs inside the delayed Runnable on the main
		// thread.
		listview.onHeaderRefreshComplete();
	}

}
