/*
 * Shows the devices bound to one account and lets the user bind more. onCreate reads the account
 * extras and starts a header refresh. After 500 ms, if the network is up, loadData fetches the
 * device list on a worker thread and posts the raw response to device_handler. device_handler
 * splits the records into bound devices (binder "1"), which are listed, and unbound devices with
 * deviceStatus "1", which chooseDialog offers as a multi-select. Confirming the dialog sends the
 * chosen ids through SynUserToMachines, and its handler refreshes the list on success; a FAIL code
 * makes either handler call refreshtoken.
 */
package com.lannovik.acsp.software.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.UserDeviceAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户信息界面
 */
public class UserInfomationAndDeviceActivity extends BaseActivity implements
		View.OnClickListener, ListViewHeaderRefresh.OnHeaderRefreshListener {

	private UserInfomationAndDeviceActivity mActivity;
	/**
	 * Public static handle to the screen most recently created, set in onCreate.
	 */
	public static UserInfomationAndDeviceActivity instance = null;
	// 定义返回按钮
	private Button btn_user_information_back;
	private ImageView img_user_information_add;
	public UserDeviceAdapter adapter_list;
	private TextView text_user_information_message;
	private TextView text_user_information_title;
	public String m_accountId;
	private String m_userName;
	private String m_accountName;
	public String m_fpCount;
	/**
	 * All records from the last successful parse, bound and unbound; starts as the empty list
	 * given to the first adapter.
	 */
	public List<Map<String, Object>> listmap = null;
	public List<Map<String, Object>> listmap_device = new ArrayList<Map<String, Object>>();// 已添加设备
	/**
	 * Both lists are cleared and refilled only on a successful parse, so after a failed load they
	 * keep the previous contents.
	 */
	public List<Map<String, Object>> listmap_noadd = new ArrayList<Map<String, Object>>();// 未添加设备
	public ListViewHeaderRefresh listview;
	private HttpSend httpSend = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_information_and_device);
		mActivity = this;
		instance = this;
		init();
	}

	private void init() {
		// getExtras returns null when the starting intent carries no extras, so the caller must
		// supply this bundle or the next line throws.
		Bundle bundle = getIntent().getExtras();
		m_accountId = bundle.getString("accountId");
		m_userName = bundle.getString("userName");
		m_accountName = bundle.getString("accountName");
		m_fpCount = bundle.getString("fpCount");
		btn_user_information_back = (Button) this
				.findViewById(R.id.btn_user_information_back);
		img_user_information_add = (ImageView) this
				.findViewById(R.id.img_user_information_add);
		text_user_information_message = (TextView) this
				.findViewById(R.id.text_user_information_message);
		text_user_information_title = (TextView) this
				.findViewById(R.id.text_user_information_title);
		listview = (ListViewHeaderRefresh) this
				.findViewById(R.id.listview_device);
		listview.setonHeaderRefreshListener(this);
		btn_user_information_back.setOnClickListener(this);
		img_user_information_add.setOnClickListener(this);
		text_user_information_title
				.setText(m_userName + "的指纹管理");
		listmap = new ArrayList<Map<String, Object>>();
		adapter_list = new UserDeviceAdapter(mActivity, listmap, m_accountId,
				m_fpCount);
		listview.setAdapter(adapter_list);
		// The first load goes through the same delayed, network-checked path as a pull-to-refresh.
		listview.onHeaderRefresh();
	}
	Handler device_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ends the refresh spinner before parsing, so it also stops when the response is null
			// or cannot be parsed.
			listview.onHeaderRefreshComplete();
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						listmap = JsonAnalyze.getInstance().getByJsonArray(data);
						if (listmap != null) {
							listmap_device.clear();
							listmap_noadd.clear();
							for (int i = 0; i < listmap.size(); i++) {
								// A record with binder "1" goes to the bound list; binder "0" with
								// deviceStatus "1" goes to the offerable list; binder "0" with
								// deviceStatus "0" is dropped. Every record must have both keys,
								// or toString throws.
								if (listmap.get(i).get("binder").toString().equals("1")) {
									listmap_device.add(listmap.get(i));
								}
								else {
									if(!listmap.get(i).get("binder").toString().equals("1") && listmap.get(i).get("deviceStatus").toString().equals("1")) {
										listmap_noadd.add(listmap.get(i));
									}
								}
							}
							// Replaces the adapter so that only bound devices are listed.
							adapter_list = new UserDeviceAdapter(mActivity, listmap_device,
									m_accountId, m_fpCount);
							listview.setAdapter(adapter_list);
						}
					} else if (code
							.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();
					}
				}
			}
			// Runs after every response, failed ones included, so the empty-state message tracks
			// whatever bound list is currently held.
			if (listmap_device == null || listmap_device.size() <= 0) {
				text_user_information_message.setVisibility(View.VISIBLE);
			} else {
				text_user_information_message.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_user_information_back:
			finish();
			break;
		case R.id.img_user_information_add:
			chooseDialog();
			break;
		}
	}

	/**
	 * 刷新下拉列表
	 */
	@Override
	public void onHeaderRefresh() {
		// postDelayed runs the check on the UI thread after 500 ms; with no network it only stops
		// the spinner and shows a toast.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AppUtil
						.isNetworkAvailable(UserInfomationAndDeviceActivity.this.mActivity)) {
					loadData();
				} else {
					listview.onHeaderRefreshComplete();
					AppUtil.showToast(mActivity, "网络连接异常，请先检查网络连接状态");
				}
			}
		}, 500);
	}
	
	public void loadData() {
		// Network I/O stays off the main thread; the result, possibly null, reaches
		// device_handler, which runs on the thread that created the activity.
		new Thread(new Runnable() {
			public void run() {
				httpSend = HttpSend.getInstance(mActivity);
				String url = ASCPUtil.queryDeviceListWithRelationUrl()
						+ "?accountId=" + m_accountId;
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				device_handler.sendMessage(msg);
			}
		}).start();
	}

	private boolean[] bools = null;
	private AlertDialog.Builder builder = null;

	/**
	 * 多选
	 */
	private void chooseDialog() {
		// items and bools run parallel to listmap_noadd, so dialog index i maps to
		// listmap_noadd.get(i); for example, name "Door" with deviceid "12" is labelled "Door
		// 12".
		String[] items = new String[listmap_noadd.size()];
		bools = new boolean[listmap_noadd.size()];
		for (int i = 0; i < listmap_noadd.size(); i++) {
			items[i] = listmap_noadd.get(i).get("name").toString() + "  "
					+ listmap_noadd.get(i).get("deviceid").toString();
			bools[i] = false;
		}
		builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("添加设备");
		// With no offerable devices, the dialog shows this message and an empty choice list.
		if (listmap_noadd.size() == 0)
			builder.setMessage("无需要添加的设备");
		builder.setMultiChoiceItems(items, bools,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						if (isChecked) {
							// Keeps bools in step with the ticks; the positive button reads it.
							bools[which] = true;
						} else {
							bools[which] = false;
						}
					}
				});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String deviceIds = "";
				// Joins the ticked deviceids in list order, for example ticks at 0 and 2 with ids
				// 12 and 15 give "12,15".
				for (int i = 0; i < bools.length; i++) {
					if (bools[i]) {
						if (deviceIds.equalsIgnoreCase(""))
							deviceIds = deviceIds
									+ listmap_noadd.get(i).get("deviceid")
											.toString();
						else
							deviceIds = deviceIds
									+ ","
									+ listmap_noadd.get(i).get("deviceid")
											.toString();
					}
				}
				if (!AppUtil.isTrimempty(deviceIds)) {
					SynUserToMachines(deviceIds);
				} else {
					// The toast appears only if devices were offered; with none, confirming closes
					// the dialog silently.
					if(listmap_noadd.size() > 0)
					AppUtil.showToast(mActivity, "添加设备不能为空");
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	private Dialog dialog = null;

	/**
	 * 添加设备
	 * 
	 * @param deviceIds
	 */
	private void SynUserToMachines(final String deviceIds) {
		// Kept in a field so synusertohandler can dismiss it.
		dialog = CustomProgressDialog.createDialog(mActivity, "正在添加设备...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.multiSynUserToMachinesUrl();
				httpSend = HttpSend.getInstance(mActivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("accountId", m_accountId));
				// Sent as one comma-separated string built by chooseDialog.
				list.add(new BasicNameValuePair("deviceIds", deviceIds));
				System.out.println("deviceIds="+deviceIds);
				String result = httpSend.sendPostData(url, list);
				System.out.println("result="+result);
				Message msg = new Message();
				msg.obj = result;
				synusertohandler.sendMessage(msg);
			}
		}).start();
	}

	Handler synusertohandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed before the result is checked; a null result ends
			// with no toast.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(mActivity, "恭喜你,添加设备成功");
						// Reloading moves the newly bound devices from the offerable list into the
						// displayed one.
						listview.onHeaderRefresh();
					} else if (code
							.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();
					} else {
						AppUtil.showToast(mActivity, "添加设备失败");
					}
				} else {
					AppUtil.showToast(mActivity, "添加设备失败");
				}
			}
		}
	};
	
	/**
	 * 调用是界面刷新
	 */
	public void reloadListView() {
		// Shows listmap (every record from the last load, not only bound ones) until the refresh
		// it starts replaces the adapter with the bound-only list.
		adapter_list = new UserDeviceAdapter(mActivity, listmap, m_accountId,
				m_fpCount);
		listview.setAdapter(adapter_list);
		listview.onHeaderRefresh();
	}
}
