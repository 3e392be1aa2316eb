/*
 * Shows one customer's details, all read from CustomerActivity.instance, and loads that customer's
 * remarks from the server into a list. onCreateView publishes the fragment as instance, binds the
 * views, fills the fields and starts the remark request. refreshData later rewrites the same
 * fields from the same source. Deleting and loading remarks each send a POST on a new thread and
 * pass the reply string in a Message to a Handler, which parses the JSON and updates the views
 * there. The edit, add-contact, add-remark and visit-count taps open other activities, passing the
 * customer's values in a Bundle.
 */
package com.lannovik.acsp.software.customer.manage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.adapter.CustomerRemarkAdapter;
import com.lannovik.acsp.software.customer.visit.VisitDetailsActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.MyListView;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerDataFragment extends Fragment implements OnClickListener {

	private TextView text_customerdata_name;
	private TextView text_customerdata_shortname;
	private TextView text_customeradd_mobile;
	private TextView text_customeradd_location;
	private TextView text_customerdata_busitype;
	private TextView text_customerdata_clientlevel;
	private TextView text_customerdata_clientstatus;
	private TextView text_customerdata_clientfollow;
	private TextView text_customerdata_clientfax;
	private TextView text_customerdata_clientnet;
	private TextView text_customerdata_followman;
	private TextView text_customerdata_createtime;
	private TextView text_customerdata_visitcount;
	private TextView text_remark_no_message;
	private ImageView img_customerdata_del;
	private ImageView img_customerdata_edit;
	private ImageView img_customerdata_add;
	private ImageView img_customerdata_remark;
	private LinearLayout ll_customerdata_del;
	private LinearLayout ll_customerdata_edit;
	private LinearLayout ll_customer_remark;
	private ProgressBar progress_customer_remark_loading;
	private MyListView listview;
	private RelativeLayout rl_customerdata_visitcount;
	private RelativeLayout rl_cusstomerdata_bottom;
	/**
	 * Reassigned from HttpSend.getInstance by each worker thread, for both delete and remark
	 * requests.
	 */
	private HttpSend httpSend = null;
	/**
	 * Holds the progress dialog shown by delCustomer; del_handler dismisses it and sets it back to
	 * null.
	 */
	private Dialog dialog = null;
	/**
	 * Set in onCreateView to the most recently created fragment, so other screens can reach
	 * refreshData and loadCustomerRemark through it; cleared again when that fragment is destroyed.
	 */
	public static CustomerDataFragment instance = null;
	/**
	 * Shared by every case in onClick; each case builds a new Intent and Bundle before use, so no
	 * extras carry over from an earlier tap.
	 */
	private Intent intent = null;
	private Bundle bundle = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.customer_data, null);
		instance = this;
		init(view);
		// Must come after init, because loadCustomerRemark first shows
		// progress_customer_remark_loading, which is null until init binds it.
		loadCustomerRemark();
		return view;
	}

	@Override
	public void onDestroy() {
		// Clears the static only if it still points here, so a newer fragment that has already
		// replaced it stays reachable.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void init(View view) {

		text_customerdata_name = (TextView) view
				.findViewById(R.id.text_customerdata_name);
		text_customerdata_shortname = (TextView) view
				.findViewById(R.id.text_customerdata_shortname);
		text_customeradd_mobile = (TextView) view
				.findViewById(R.id.text_customeradd_mobile);
		text_customeradd_location = (TextView) view
				.findViewById(R.id.text_customeradd_location);
		text_customerdata_busitype = (TextView) view
				.findViewById(R.id.text_customerdata_busitype);
		text_customerdata_clientlevel = (TextView) view
				.findViewById(R.id.text_customerdata_clientlevel);
		text_customerdata_clientstatus = (TextView) view
				.findViewById(R.id.text_customerdata_clientstatus);
		text_customerdata_clientfollow = (TextView) view
				.findViewById(R.id.text_customerdata_clientfollow);
		text_customerdata_clientfax = (TextView) view
				.findViewById(R.id.text_customerdata_clientfax);
		text_customerdata_clientnet = (TextView) view
				.findViewById(R.id.text_customerdata_clientnet);
		text_customerdata_followman = (TextView) view
				.findViewById(R.id.text_customerdata_followman);
		text_customerdata_createtime = (TextView) view
				.findViewById(R.id.text_customerdata_createtime);
		text_customerdata_visitcount = (TextView) view
				.findViewById(R.id.text_customerdata_visitcount);
		rl_customerdata_visitcount = (RelativeLayout) view
				.findViewById(R.id.rl_customerdata_visitcount);
		rl_cusstomerdata_bottom = (RelativeLayout) view
				.findViewById(R.id.rl_cusstomerdata_bottom);
		img_customerdata_del = (ImageView) view
				.findViewById(R.id.img_customerdata_del);
		img_customerdata_edit = (ImageView) view
				.findViewById(R.id.img_customerdata_edit);
		img_customerdata_add = (ImageView) view
				.findViewById(R.id.img_customerdata_add);
		img_customerdata_remark = (ImageView) view
				.findViewById(R.id.img_customerdata_remark);
		img_customerdata_del.setOnClickListener(this);
		img_customerdata_edit.setOnClickListener(this);
		img_customerdata_add.setOnClickListener(this);
		img_customerdata_remark.setOnClickListener(this);
		rl_customerdata_visitcount.setOnClickListener(this);
		ll_customerdata_del = (LinearLayout) view
				.findViewById(R.id.ll_customerdata_del);
		ll_customerdata_edit = (LinearLayout) view
				.findViewById(R.id.ll_customerdata_edit);
		text_remark_no_message = (TextView) view
				.findViewById(R.id.text_remark_no_message);
		ll_customer_remark = (LinearLayout) view
				.findViewById(R.id.ll_customer_remark);
		progress_customer_remark_loading = (ProgressBar) view
				.findViewById(R.id.progress_customer_remark_loading);
		listview = (MyListView) view.findViewById(R.id.list_customer_remark);

		SharedPreferences userspf = getActivity().getSharedPreferences("user",
				getActivity().MODE_PRIVATE);
		// A missing "type" defaults to "4", which is above 2 and hides the bar unless accountType
		// is "1"; a stored value that is not a number makes parseInt throw NumberFormatException.
		String userType = userspf.getString("type", "4");
		// The accountType test comes first, so with accountType "1" parseInt is never reached;
		// with accountType "0", type "2" shows the bar and type "3" hides it.
		if (userspf.getString("accountType", "0").equalsIgnoreCase("1") || Integer.parseInt(userType) <= 2) {
			// 如果是管理员，显示所有功能按钮
			rl_cusstomerdata_bottom.setVisibility(View.VISIBLE);
		} else {
			// 普通员工不显示底部菜单
			rl_cusstomerdata_bottom.setVisibility(View.GONE);
		}

		// CustomerActivity.instance must already be set and filled, or this first read throws
		// NullPointerException.
		text_customerdata_name.setText(AppUtil
				.setValue(CustomerActivity.instance.userclientname));
		text_customerdata_shortname.setText(AppUtil
				.setValue(CustomerActivity.instance.usershortname));
		text_customeradd_mobile.setText(AppUtil
				.setValue(CustomerActivity.instance.mobile));
		text_customeradd_location.setText(AppUtil
				.setValue(CustomerActivity.instance.locationname));
		text_customerdata_busitype.setText(AppUtil
				.setValue(CustomerActivity.instance.busiTypeName));
		text_customerdata_clientlevel.setText(AppUtil
				.setValue(CustomerActivity.instance.clientLevelName));
		text_customerdata_clientstatus.setText(AppUtil
				.setValue(CustomerActivity.instance.clientStatusName));
		text_customerdata_clientfollow.setText(AppUtil
				.setValue(CustomerActivity.instance.clientFollowName));
		text_customerdata_clientfax.setText(AppUtil
				.setValue(CustomerActivity.instance.clientfax));
		text_customerdata_clientnet.setText(AppUtil
				.setValue(CustomerActivity.instance.clientnet));
		text_customerdata_followman.setText(AppUtil
				.setValue(CustomerActivity.instance.userName));
		text_customerdata_createtime.setText(AppUtil
				.setValue(CustomerActivity.instance.addtimeStr));
		text_customerdata_visitcount.setText(AppUtil
				.setValue(CustomerActivity.instance.visitCount));
	}

	/**
	 * Repeats the thirteen field assignments from init, so a new field must be added in both
	 * places; calling it before onCreateView has bound the TextViews throws NullPointerException.
	 */
	public void refreshData() {
		text_customerdata_name.setText(AppUtil
				.setValue(CustomerActivity.instance.userclientname));
		text_customerdata_shortname.setText(AppUtil
				.setValue(CustomerActivity.instance.usershortname));
		text_customeradd_mobile.setText(AppUtil
				.setValue(CustomerActivity.instance.mobile));
		text_customeradd_location.setText(AppUtil
				.setValue(CustomerActivity.instance.locationname));
		text_customerdata_busitype.setText(AppUtil
				.setValue(CustomerActivity.instance.busiTypeName));
		text_customerdata_clientlevel.setText(AppUtil
				.setValue(CustomerActivity.instance.clientLevelName));
		text_customerdata_clientstatus.setText(AppUtil
				.setValue(CustomerActivity.instance.clientStatusName));
		text_customerdata_clientfollow.setText(AppUtil
				.setValue(CustomerActivity.instance.clientFollowName));
		text_customerdata_clientfax.setText(AppUtil
				.setValue(CustomerActivity.instance.clientfax));
		text_customerdata_clientnet.setText(AppUtil
				.setValue(CustomerActivity.instance.clientnet));
		text_customerdata_followman.setText(AppUtil
				.setValue(CustomerActivity.instance.userName));
		text_customerdata_createtime.setText(AppUtil
				.setValue(CustomerActivity.instance.addtimeStr));
		text_customerdata_visitcount.setText(AppUtil
				.setValue(CustomerActivity.instance.visitCount));
	}

	@Override
	public void onClick(View v) {
		// Handles the five views that init registered, told apart by their id.
		switch (v.getId()) {
		case R.id.img_customerdata_del:
			// delCustomer runs only from the positive button; the negative button has a null
			// listener, so it just closes the dialog.
			new AlertDialog.Builder(getActivity())
					.setTitle("删除提示")
					.setMessage("确定要删除该客户和客户下所有联系人信息吗?")
					.setNegativeButton("取消", null)
					.setPositiveButton("删除",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									delCustomer();
								}
							}).show();
			break;
		case R.id.img_customerdata_edit:
			// Passes each display name together with the matching id for business type, level,
			// status, follow type and follow man, all read from CustomerActivity.instance at tap
			// time.
			intent = new Intent(getActivity(), CustomerAddActivity.class);
			bundle = new Bundle();
			bundle.putString("id", CustomerActivity.instance.id);
			bundle.putString("userclientname",
					CustomerActivity.instance.userclientname);
			bundle.putString("usershortname",
					CustomerActivity.instance.usershortname);
			bundle.putString("mobile", CustomerActivity.instance.mobile);
			bundle.putString("locationname",
					CustomerActivity.instance.locationname);
			bundle.putString("busiTypeName",
					CustomerActivity.instance.busiTypeName);
			bundle.putString("clientFollowName",
					CustomerActivity.instance.clientFollowName);
			bundle.putString("clientLevelName",
					CustomerActivity.instance.clientLevelName);
			bundle.putString("clientStatusName",
					CustomerActivity.instance.clientStatusName);
			bundle.putString("clientfax", CustomerActivity.instance.clientfax);
			bundle.putString("clientnet", CustomerActivity.instance.clientnet);
			bundle.putString("userName", CustomerActivity.instance.userName);
			bundle.putString("busiTypeId", CustomerActivity.instance.busiTypeId);
			bundle.putString("clientlevelId",
					CustomerActivity.instance.clientlevelId);
			bundle.putString("clientstatusId",
					CustomerActivity.instance.clientstatusId);
			bundle.putString("clientfollowId",
					CustomerActivity.instance.clientfollowId);
			bundle.putString("followmanId",
					CustomerActivity.instance.followmanId);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
			break;
		case R.id.img_customerdata_add:
			// Only clientid and the customer name carry values; the contact id and every contact
			// field are empty strings, and state is 1.
			intent = new Intent(getActivity(), ContactAddActivity.class);
			bundle = new Bundle();
			bundle.putInt("state", 1);
			bundle.putString("id", "");
			bundle.putString("clientid", CustomerActivity.instance.id);
			bundle.putString("userclientname",
					CustomerActivity.instance.userclientname);
			bundle.putString("relusername", "");
			bundle.putString("degreename", "");
			bundle.putString("mobile", "");
			bundle.putString("clientfax", "");
			bundle.putString("qq", "");
			bundle.putString("email", "");
			bundle.putString("weixin", "");
			bundle.putString("description", "");
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
			break;
		case R.id.img_customerdata_remark:
			// Only the customer id is passed to the remark screen.
			intent = new Intent(getActivity(), CustomerAddRemarkActivity.class);
			bundle = new Bundle();
			bundle.putString("clientid", CustomerActivity.instance.id);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
			break;
		case R.id.rl_customerdata_visitcount:
			intent = new Intent(getActivity(), VisitDetailsActivity.class);
			bundle = new Bundle();
			bundle.putString("clientid", CustomerActivity.instance.id);
			bundle.putString("clientname",
					CustomerActivity.instance.userclientname);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Dismisses the progress dialog before checking the reply, so it closes on every outcome; a
	 * null reply, JSON that does not parse, and any code other than OK all give the same failure
	 * toast.
	 */
	Handler del_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					// Assumes the reply has a "code" entry; without one, toString throws
					// NullPointerException.
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(getActivity(), "恭喜你,删除客户成功");
						// On success this screen closes and the customer list, when open, reloads.
						getActivity().finish();
						if (CustomerListActivity.instance != null)
							CustomerListActivity.instance.listview.onHeaderRefresh();
					} else {
						AppUtil.showToast(getActivity(), "删除客户失败");
					}
				} else {
					AppUtil.showToast(getActivity(), "删除客户失败");
				}
			} else {
				AppUtil.showToast(getActivity(), "删除客户失败");
			}
		}
	};
	/**
	 * Hides the spinner on every reply, then shows either the remark list or the no-message text.
	 */
	Handler remark_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			progress_customer_remark_loading.setVisibility(View.GONE);
			String result = (String) msg.obj;
			// A null reply is treated the same as a customer with no remarks.
			if (result == null) {
				text_remark_no_message.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			} else {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						// With an OK code the reply must also have "data", or toString throws
						// NullPointerException.
						String data = map.get("data").toString();
						List<Map<String, Object>> listmap = JsonAnalyze
								.getInstance().getByJsonArray(data);
						// An empty or unparsable array shows the no-message text; otherwise a new
						// adapter replaces whatever rows were shown before.
						if (listmap != null && listmap.size() > 0) {
							text_remark_no_message.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
							CustomerRemarkAdapter adapter = new CustomerRemarkAdapter(
									getActivity(), listmap);
							listview.setAdapter(adapter);
						} else {
							text_remark_no_message.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// The FAIL code only asks MainActivity to refresh its token; the list and
						// the no-message text keep their previous visibility, as they also do for
						// other codes or a reply that does not parse.
						MainActivity.instance.refreshtoken();
					}
				}
			}
		}
	};

	/**
	 * Shows the progress dialog on the calling thread, then posts the customer id on a worker
	 * thread; the reply, null or not, always reaches del_handler.
	 */
	private void delCustomer() {
		dialog = CustomProgressDialog.createDialog(getActivity(), "正在删除...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.getClientDelUrl();
				httpSend = HttpSend.getInstance(getActivity());
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("id",
						CustomerActivity.instance.id));
				// Blocks the worker thread until the server replies; del_handler treats a null
				// result as a failed delete.
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				del_handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Public so the remarks can be reloaded through instance; each call starts another thread, and
	 * the last reply handled decides the list.
	 */
	public void loadCustomerRemark() {
		progress_customer_remark_loading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ASCPUtil.getqueryUserClientCommonsListUrl();
				httpSend = HttpSend.getInstance(getActivity());
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// The customer id is read from CustomerActivity.instance on the worker thread, at
				// request time.
				list.add(new BasicNameValuePair("clientid",
						CustomerActivity.instance.id));
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				remark_handler.sendMessage(msg);
			}
		}).start();
	}
}
