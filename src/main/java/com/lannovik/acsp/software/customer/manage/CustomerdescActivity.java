/*
 * Shows one customer's details and remarks, both fetched by the client id passed in the launching
 * intent. onCreate calls init to bind views and read the id, then starts two independent
 * background threads. Each thread POSTs the id to its own URL and sends the raw response string to
 * cus_handler or remark_handler, which update the views on the main thread. The detail response
 * fills the public string fields, which setContent then copies into the text views; the remark
 * response drives a list adapter or an empty message. Both handlers call refreshtoken on the fail
 * code, and the visit-count row opens the visit details screen for this customer.
 */
package com.lannovik.acsp.software.customer.manage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.CustomerRemarkAdapter;
import com.lannovik.acsp.software.customer.visit.VisitDetailsActivity;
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

public class CustomerdescActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_customerdesc_back;
	private ScrollView scrollview_customerdesc;
	private TextView text_customerdesc_name, text_customerdesc_shortname,
			text_customeradd_mobile, text_customeradd_location,
			text_customerdesc_busitype, text_customerdesc_clientlevel,
			text_customerdesc_clientstatus,
			text_customerdesc_clientfollow, text_customerdesc_clientfax,
			text_customerdesc_clientnet, text_customerdesc_followman,
			text_customerdesc_createtime, text_customerdesc_visitcount, text_remark_no_message;
	private RelativeLayout rl_customerdesc_visitcount, rl_customerdesc_info;
	private HttpSend httpSend = null;
	private Dialog dialog = null;
	private Intent intent = null;
	private Bundle bundle = null;
	private Activity mactivity = null;
	private GifView gv;
	private ProgressBar progress_customer_remark_loading;
	private MyListView listview;

	/**
	 * Filled by cus_handler from the server's data object. The name fields start blank and the id,
	 * time and count fields start null until a successful response is handled.
	 */
	public String id = "";
	public String userclientname = "";
	public String usershortname = "";
	public String mobile = "";
	public String locationname = "";
	public String busiTypeName = "";
	public String clientFollowName = "";
	public String clientLevelName = "";
	public String clientStatusName = "";
	public String clientfax = "";
	public String clientnet = "";
	public String userName = "";
	public String busiTypeId;
	public String clientlevelId;
	public String clientstatusId;
	public String clientfollowId;
	public String followmanId;
	public String addtimeStr;
	public String visitCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customerdesc);
		mactivity = this;
		init();
		loadCustomer();
		loadCustomerRemark();
	}

	private void init() {
		Intent intent = getIntent();
		// getExtras is read without a null check, so the launcher has to supply the id extra.
		id = intent.getExtras().getString("id");

		btn_customerdesc_back = (Button) findViewById(R.id.btn_customerdesc_back);

		gv = (GifView) findViewById(R.id.img_customerdesc_loading);
		// The animation stays up until cus_handler handles the detail response, whatever that
		// response holds.
		gv.setGifImage(R.drawable.img_loading);
		scrollview_customerdesc = (ScrollView) findViewById(R.id.scrollview_customerdesc);
		rl_customerdesc_info = (RelativeLayout) findViewById(R.id.rl_customerdesc_info);
		text_customerdesc_name = (TextView) findViewById(R.id.text_customerdesc_name);
		text_customerdesc_shortname = (TextView) findViewById(R.id.text_customerdesc_shortname);
		text_customeradd_mobile = (TextView) findViewById(R.id.text_customeradd_mobile);
		text_customeradd_location = (TextView) findViewById(R.id.text_customeradd_location);
		text_customerdesc_busitype = (TextView) findViewById(R.id.text_customerdesc_busitype);
		text_customerdesc_clientlevel = (TextView) findViewById(R.id.text_customerdesc_clientlevel);
		text_customerdesc_clientstatus = (TextView) findViewById(R.id.text_customerdesc_clientstatus);
		text_customerdesc_clientfollow = (TextView) findViewById(R.id.text_customerdesc_clientfollow);
		text_customerdesc_clientfax = (TextView) findViewById(R.id.text_customerdesc_clientfax);
		text_customerdesc_clientnet = (TextView) findViewById(R.id.text_customerdesc_clientnet);
		text_customerdesc_followman = (TextView) findViewById(R.id.text_customerdesc_followman);
		text_customerdesc_createtime = (TextView) findViewById(R.id.text_customerdesc_createtime);
		text_customerdesc_visitcount = (TextView) findViewById(R.id.text_customerdesc_visitcount);
		rl_customerdesc_visitcount = (RelativeLayout) findViewById(R.id.rl_customerdesc_visitcount);
		rl_customerdesc_visitcount.setOnClickListener(this);
 
		btn_customerdesc_back.setOnClickListener(this);
		
		text_remark_no_message = (TextView) findViewById(R.id.text_remark_no_message);
		progress_customer_remark_loading = (ProgressBar) findViewById(R.id.progress_customer_remark_loading);
		listview = (MyListView) findViewById(R.id.list_customer_remark);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_customerdesc_back:
			finish();
			break;
		case R.id.rl_customerdesc_visitcount:
			intent = new Intent(mactivity, VisitDetailsActivity.class);
			bundle = new Bundle();
			// userclientname is still blank if the row is tapped before the detail response has
			// been handled.
			bundle.putString("clientid", id);
			bundle.putString("clientname", userclientname);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	// 手机端数据加载
	private void loadCustomer() {
		// The request runs off the main thread. Its result, which can be null because the handler
		// checks for that, reaches the views only through cus_handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = ASCPUtil.getqueryUserClientByIdUrl();
				// Both loader threads assign this shared field, and each one uses the instance it
				// has just fetched.
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("clientId", id));
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				cus_handler.sendMessage(msg);
			}

		}).start();

	}
	
	public void loadCustomerRemark() {
		// Shown before the thread starts and hidden by remark_handler on every response.
		progress_customer_remark_loading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			public void run() {
				String url = ASCPUtil.getqueryUserClientCommonsListUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("clientid", id));
				String result = httpSend.sendPostData(url, list);
				Message msg = new Message();
				msg.obj = result;
				remark_handler.sendMessage(msg);
			}

		}).start();

	}

	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so handleMessage runs there and may touch views.
	 */
	Handler cus_handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Hidden first, so the animation also goes away on a null result or an unrecognised
			// code, which leave the rest of the screen unchanged.
			gv.setVisibility(View.GONE);
			Map<String, Object> map = null;
			String data = "";
			String code = "";
			Map<String, Object> map_data = null;
			String result = (String) msg.obj;
			System.out.println("rrr=" + result);
			if (result != null) {
				map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null) {
					// The envelope carries a code and, on success, a data value whose text is
					// parsed again as a second JSON object.
					code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						data = map.get("data").toString();
						map_data = JsonAnalyze.getInstance()
								.getbyJsonObject(data);
						if (map_data != null) {
							// Each key is read with toString directly, so every listed key has to
							// be present and non-null in the data object.
							userclientname = map_data.get("userclientname")
									.toString();
							usershortname = map_data.get("usershortname")
									.toString();
							mobile = map_data.get("mobile").toString();
							locationname = map_data.get("locationname")
									.toString();
							busiTypeName = map_data.get("busiTypeName")
									.toString();
							clientFollowName = map_data.get(
									"clientFollowName").toString();
							clientLevelName = map_data.get(
									"clientLevelName").toString();
							clientStatusName = map_data.get(
									"clientStatusName").toString();
							clientfax = map_data.get("clientfax")
									.toString();
							clientnet = map_data.get("clientnet")
									.toString();
							userName = map_data.get("userName").toString();
							busiTypeId = map_data.get("busitype")
									.toString();
							clientlevelId = map_data.get("clientlevel")
									.toString();
							clientstatusId = map_data.get("clientstatus")
									.toString();
							clientfollowId = map_data.get("clientfollow")
									.toString();
							followmanId = map_data.get("followman")
									.toString();
							addtimeStr = map_data.get("addtimeStr")
									.toString();
							visitCount = map_data.get("visitCount")
									.toString();
							// setContent runs only after all fields are assigned.
							setContent();
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// A fail code calls refreshtoken instead of showing data.
						refreshtoken();
					} else if (code.equals(SystemConstant.RESPONSE_CODE_THIRTEEN)) {
						// This code swaps the whole detail scroll view for the info panel.
						scrollview_customerdesc.setVisibility(View.GONE);
						rl_customerdesc_info.setVisibility(View.VISIBLE);
					}
				}
			}

		}
	};
	
	Handler remark_handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			progress_customer_remark_loading.setVisibility(View.GONE);
			Map<String, Object> map = null;
			String data = "";
			String code = "";
			List<Map<String, Object>> listmap = null;
			String result = (String) msg.obj;
			// A null response shows the empty message instead of leaving the list area blank.
			if (result == null) {
				text_remark_no_message.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			} else {
				map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null) {
					code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						data = map.get("data").toString();
						// data is parsed as a JSON array of remark maps. A null or empty list also
						// shows the empty message.
						listmap = JsonAnalyze.getInstance().getByJsonArray(
								data);
						if (listmap != null && listmap.size()>0) {
							text_remark_no_message.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
							// A new adapter is built over the parsed maps for each response.
							CustomerRemarkAdapter adapter = new CustomerRemarkAdapter(mactivity, listmap);
							listview.setAdapter(adapter);
						} else {
							text_remark_no_message.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// Any other code leaves both the list and the empty message as they were.
						refreshtoken();
					}
				}
			}
		}
	};

	/**
	 * Each value passes through AppUtil.setValue before it is displayed.
	 */
	private void setContent() {
		text_customerdesc_name.setText(AppUtil.setValue(userclientname));
		text_customerdesc_shortname.setText(AppUtil.setValue(usershortname));
		text_customeradd_mobile.setText(AppUtil.setValue(mobile));
		text_customeradd_location.setText(AppUtil.setValue(locationname));
		text_customerdesc_busitype.setText(AppUtil.setValue(busiTypeName));
		text_customerdesc_clientlevel.setText(AppUtil.setValue(clientLevelName));
		text_customerdesc_clientstatus
				.setText(AppUtil.setValue(clientStatusName));
		text_customerdesc_clientfollow
				.setText(AppUtil.setValue(clientFollowName));
		text_customerdesc_clientfax.setText(AppUtil.setValue(clientfax));
		text_customerdesc_clientnet.setText(AppUtil.setValue(clientnet));
		text_customerdesc_followman.setText(AppUtil.setValue(userName));
		text_customerdesc_createtime.setText(AppUtil.setValue(addtimeStr));
		text_customerdesc_visitcount.setText(AppUtil.setValue(visitCount));
	}
}
