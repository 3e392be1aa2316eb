/*
 * Shows one customer's details and remarks inside CompanyDetailAndVisitListActivity. While the
 * view is being built, two background threads each send a form POST that carries the client id
 * taken from the host activity. Each reply comes back as a String in a Message to its own Handler,
 * which parses the JSON and either fills fields and views or asks for a token refresh when the
 * code is the fail code. The detail reply fills public String fields, which setValue and
 * refreshData copy into text views. Tapping the visit count row opens VisitDetailsActivity with
 * the client id and name.
 */
package com.lannovik.acsp.software.customer.visit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.adapter.CustomerRemarkAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomerDataFragment extends Fragment implements View.OnClickListener {
	// 信息项
	private TextView text_customerdata_name, text_customerdata_shortname,
			text_customeradd_mobile, text_customeradd_location,
			text_customerdata_busitype, text_customerdata_clientlevel,
			text_customerdata_clientstatus, text_customerdata_clientfollow,
			text_customerdata_clientfax, text_customerdata_clientnet,
			text_customerdata_followman, text_customerdata_createtime,
			text_customerdata_visitcount,text_remark_no_message;
	private RelativeLayout rl_customerdata_visitcount,rl_cusstomerdata_bottom;
	// 标签
	private LinearLayout ll_customerdata_edit, ll_customerdata_del,ll_customer_remark;                                            

	// 按钮
	private ImageView img_customerdata_edit, img_customerdata_del,
			img_customerdata_add;
	/**
	 * Shared by both loader threads. Each thread assigns it from HttpSend.getInstance just before
	 * its own request, so it holds whichever instance was assigned last.
	 */
	private HttpSend httpSend = null;
	private Dialog dialog = null;
	private ProgressBar progress_customer_remark_loading;
	private Intent intent = null;
	private Bundle bundle = null;

	/**
	 * Host activity, set in onCreateView. It supplies the client id and name read in init and the
	 * refreshtoken called when the detail request returns the fail code.
	 */
	private CompanyDetailAndVisitListActivity mActivity;
	// 传值返回到页面
	public String id = "", userclientname = "", usershortname = "", mobile = "",
			locationname = "", busiTypeName = "", clientFollowName = "",
			clientLevelName = "", clientStatusName = "", clientfax = "",
			clientnet = "", userName = "", busiTypeId, clientlevelId,
			clientstatusId, clientfollowId, followmanId, addtimeStr,
			visitCount;
	/**
	 * Holds the remark rows. After each reply that is null or carries the OK code, remark_handler
	 * shows exactly one of this list and text_remark_no_message.
	 */
	private MyListView listview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.customer_data, null);
		// The fragment must be attached to a CompanyDetailAndVisitListActivity, or this cast
		// throws ClassCastException.
		mActivity = (CompanyDetailAndVisitListActivity) getActivity();
		init(view);
		return view;
	}

	@SuppressLint("HandlerLeak")
	private void init(View view) {
		// id must be set before the loads at the end of init start, because both requests send it.
		// userclientname is the name onClick passes on until a detail reply overwrites it.
		id = mActivity.clientid;
		userclientname = mActivity.clientName;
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
		// The bottom bar starts hidden, and nothing in this class shows it again.
		rl_cusstomerdata_bottom.setVisibility(View.GONE);
		rl_customerdata_visitcount.setOnClickListener(this);

		text_remark_no_message = (TextView) view.findViewById(R.id.text_remark_no_message);
		ll_customer_remark = (LinearLayout) view
				.findViewById(R.id.ll_customer_remark);
		progress_customer_remark_loading = (ProgressBar) view
				.findViewById(R.id.progress_customer_remark_loading);
		listview = (MyListView) view
				.findViewById(R.id.list_customer_remark);
		// 初始数据
		loadCustomer();
		// The progress bar that loadCustomerRemark shows at once has already been found above, so
		// both loads can start here. The two requests run in parallel, and their replies may
		// arrive in either order.
		loadCustomerRemark();
	}

	/**
	 * Copies the display strings into their text views through AppUtil.setValue. cus_handler calls
	 * it after a detail reply. The id fields such as busiTypeId and followmanId are filled but not
	 * shown.
	 */
	public void setValue() {
		text_customerdata_name.setText(AppUtil.setValue(userclientname));
		text_customerdata_shortname.setText(AppUtil.setValue(usershortname));
		text_customeradd_mobile.setText(AppUtil.setValue(mobile));
		text_customeradd_location.setText(AppUtil.setValue(locationname));
		text_customerdata_busitype.setText(AppUtil.setValue(busiTypeName));
		text_customerdata_clientlevel.setText(AppUtil.setValue(clientLevelName));
		text_customerdata_clientstatus.setText(AppUtil
				.setValue(clientStatusName));
		text_customerdata_clientfollow
				.setText(AppUtil.setValue(clientFollowName));
		text_customerdata_clientfax.setText(AppUtil.setValue(clientfax));
		text_customerdata_clientnet.setText(AppUtil.setValue(clientnet));
		text_customerdata_followman.setText(AppUtil.setValue(userName));
		text_customerdata_createtime.setText(AppUtil.setValue(addtimeStr));
		text_customerdata_visitcount.setText(AppUtil.setValue(visitCount));
	}

	/**
	 * Makes the same writes as setValue, so a caller that changes the public fields directly can
	 * put the new values on screen without sending another request.
	 */
	public void refreshData() {
		text_customerdata_name.setText(AppUtil.setValue(userclientname));
		text_customerdata_shortname.setText(AppUtil.setValue(usershortname));
		text_customeradd_mobile.setText(AppUtil.setValue(mobile));
		text_customeradd_location.setText(AppUtil.setValue(locationname));
		text_customerdata_busitype.setText(AppUtil.setValue(busiTypeName));
		text_customerdata_clientlevel.setText(AppUtil.setValue(clientLevelName));
		text_customerdata_clientstatus.setText(AppUtil
				.setValue(clientStatusName));
		text_customerdata_clientfollow
				.setText(AppUtil.setValue(clientFollowName));
		text_customerdata_clientfax.setText(AppUtil.setValue(clientfax));
		text_customerdata_clientnet.setText(AppUtil.setValue(clientnet));
		text_customerdata_followman.setText(AppUtil.setValue(userName));
		text_customerdata_createtime.setText(AppUtil.setValue(addtimeStr));
		text_customerdata_visitcount.setText(AppUtil.setValue(visitCount));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 跳转到拜访详情页
		case R.id.rl_customerdata_visitcount:
			// The visit detail page receives the current id and userclientname under the keys
			// clientid and clientname. After a detail reply, the name is the server's
			// userclientname rather than the one from the host.
			intent = new Intent(getActivity(), VisitDetailsActivity.class);
			bundle = new Bundle();
			bundle.putString("clientid", id);
			bundle.putString("clientname", userclientname);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler cus_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						Map<String, Object> map_data = JsonAnalyze
								.getInstance().getbyJsonObject(data);
						if (map_data != null) {
							// Every key read here must be present in the reply, since toString is
							// called on each value. setValue then shows the fields all at once.
							userclientname = map_data.get("userclientname")
									.toString();
							usershortname = map_data.get("usershortname")
									.toString();
							mobile = map_data.get("mobile").toString();
							locationname = map_data.get("locationname")
									.toString();
							busiTypeName = map_data.get("busiTypeName")
									.toString();
							clientFollowName = map_data
									.get("clientFollowName").toString();
							clientLevelName = map_data.get("clientLevelName")
									.toString();
							clientStatusName = map_data.get("clientStatusName")
									.toString();
							clientfax = map_data.get("clientfax").toString();

							clientnet = map_data.get("clientnet").toString();
							userName = map_data.get("userName").toString();
							busiTypeId = map_data.get("busitype").toString();
							clientlevelId = map_data.get("clientlevel")
									.toString();
							clientstatusId = map_data.get("clientstatus")
									.toString();
							clientfollowId = map_data.get("clientfollow")
									.toString();
							followmanId = map_data.get("followman").toString();
							addtimeStr = map_data.get("addtimeStr").toString();
							visitCount = map_data.get("visitCount").toString();

							setValue();
						}
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						// On the fail code, the host activity is asked to refresh the token; the
						// detail is not requested again here.
						mActivity.refreshtoken();
					}

				}
			}
		};

	};

	/**
	 * 获取客户信息
	 */
	private void loadCustomer() {
		// The blocking POST runs off the main thread. Its reply, null included, is passed
		// unchanged to cus_handler as msg.obj.
		new Thread(new Runnable() {
			public void run() {
				String url = ASCPUtil.getqueryUserClientByIdUrl();
				httpSend = HttpSend
						.getInstance(mActivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// The parameter name is clientId here but clientid in the remark request.
				list.add(new BasicNameValuePair("clientId", id));
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				cus_handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * 绑定客户备注信息
	 */
	public void loadCustomerRemark() {
		//显示loading
		progress_customer_remark_loading.setVisibility(View.VISIBLE);
		// The progress bar shown above stays visible until remark_handler gets a message, because
		// that handler hides it first on every reply.
		new Thread(new Runnable() {
			public void run() {
				String url = ASCPUtil
						.getqueryUserClientCommonsListUrl();
				httpSend = HttpSend
						.getInstance(getActivity());
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("clientid", id));
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				remark_handler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	Handler remark_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			//隐藏loading
			progress_customer_remark_loading.setVisibility(View.GONE);
			String result = (String) msg.obj;
			if (result == null) {
				text_remark_no_message.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			} else {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						List<Map<String, Object>> listmap = JsonAnalyze
								.getInstance().getByJsonArray(data);
						if (listmap != null && listmap.size() > 0) {
							text_remark_no_message.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
							// A new adapter is built for each non-empty reply, so the list shows
							// exactly the rows of the latest reply.
							CustomerRemarkAdapter adapter = new CustomerRemarkAdapter(
									getActivity(), listmap);
							listview.setAdapter(adapter);
						}else{
							text_remark_no_message.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
						}
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						MainActivity.instance.refreshtoken();
					}

				}
			}
		};
	};
}
