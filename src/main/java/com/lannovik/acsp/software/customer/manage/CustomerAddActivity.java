/*
 * Shows a form for adding a new customer or editing an existing one and submits it to the server.
 * During onCreate, init calls SetData, which reads the launching intent's extras: no extras means
 * add mode and starts a location lookup that can fill the address, while extras mean edit mode and
 * prefill every field. The public name/id pairs are reachable through the static instance, and
 * onResume copies each pair into its label whenever the id is non-blank. Tapping confirm validates
 * the required fields, posts them on a background thread, and hands the raw response to a
 * main-thread Handler that parses the JSON and branches on its code.
 */
package com.lannovik.acsp.software.customer.manage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own click listener: every tappable view registered in init routes to onClick, which
 * dispatches on the view id.
 */
public class CustomerAddActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_customeradd_back;
	private RelativeLayout rl_customeradd_busitype,rl_customeradd_clientLevel,rl_customeradd_clientstatus,rl_customeradd_clientfollow,rl_customeradd_followman;
	private EditText text_customeradd_name,text_customeradd_shortname,text_customeradd_mobile,text_customeradd_location,text_customeradd_clientfax,text_customeradd_clientnet;
	private TextView text_customeradd_busitype,text_customeradd_clientlevel,text_customeradd_clientstatus,text_customeradd_clientfollow,text_customeradd_followman;
	private ImageView img_customeradd_location;
	private TextView tv_customeradd_title;
	/**
	 * Reused for each picker launch in onClick and overwritten on every tap, so neither holds
	 * state between clicks.
	 */
	private Intent intent = null;
	private Bundle bundle = null;
	private Activity mactivity = null;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at this object, so
	 * destroying an older instance does not null out a newer one.
	 */
	public static CustomerAddActivity instance = null;
	
	/**
	 * Passed to setScanSpan in getLocation, so the running client reports fixes every 500 ms.
	 */
	private final int UPDATE_TIME = 500;//扫描时间间隔
	/**
	 * Gates onReceiveLocation so that only the first non-null fix is examined; later fixes are
	 * ignored.
	 */
	private boolean firstloc = true;//判断是否是第一次成功定位
	
	/**
	 * Defaults are empty strings so that isTrimempty and equalsIgnoreCase calls never see null in
	 * add mode; an empty id means no value is chosen yet.
	 */
	public String busitypename = "",busitypeid = "";
	public String levelname = "",levelid = "";
	public String followname = "",followid = "";
	public String statusname = "",statusid = "";
	public String followmanname = "",followmanid = "";
	private String clientname = "",shortname = "",mobile = "";
	/**
	 * In this class these are filled only by the location callback. While they are empty,
	 * modifyCustomer leaves them out of the request, but addCustomer sends them as empty values.
	 */
	public String longitudeposition = "",latitudeposition = "",locationname = "";//地理位置
	private String clientfax = "", clientnet = "";
	
	private ImageView img_customeradd_ok;
	private Dialog dialog = null;
	private HttpSend httpSend = null;
	/**
	 * Assigned in SetData, which must run before onCreate tests it.
	 */
	public int activity_type = 0;//0，添加；1，修改
	/**
	 * Set only in edit mode and always sent by modifyCustomer as the "id" parameter.
	 */
	private String id;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customeradd);
		instance = this;
		mactivity = this;
		// init must come first because its SetData call decides activity_type, which the next
		// check reads.
		init();
		if(activity_type == 0) {
			getLocation();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again after each return from a picker screen; a label is
		// refreshed only when the matching id is non-blank.
		if(!AppUtil.isTrimempty(busitypeid))
			text_customeradd_busitype.setText(busitypename);
		if(!AppUtil.isTrimempty(levelid))
			text_customeradd_clientlevel.setText(levelname);
		if(!AppUtil.isTrimempty(followid))
			text_customeradd_clientfollow.setText(followname);
		if(!AppUtil.isTrimempty(statusid))
			text_customeradd_clientstatus.setText(statusname);
		// The stored name can be the literal text "null", which is kept out of the field.
		if(!AppUtil.isTrimempty(locationname) && !locationname.equalsIgnoreCase("null"))
			text_customeradd_location.setText(locationname);
		if(!AppUtil.isTrimempty(followmanid))
			text_customeradd_followman.setText(followmanname);
	}

	@Override
	protected void onDestroy() {
		// Stopping the client ends the periodic fixes, so no callback reaches the views of a
		// destroyed activity.
		if(locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
		if(instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/*
	 * 初始化数据：无参数为添加，有参数为修改
	 */
	public void SetData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			this.activity_type = 0;
			btn_customeradd_back.setText("客户管理");
			tv_customeradd_title.setText("添加客户");
		} else {
			this.activity_type = 1;
			id = bundle.getString("id");
			clientname = bundle.getString("userclientname");
			shortname = bundle.getString("usershortname");
			mobile = bundle.getString("mobile");
			locationname = bundle.getString("locationname");
			busitypename = bundle.getString("busiTypeName");
			followname = bundle.getString("clientFollowName");
			levelname = bundle.getString("clientLevelName");
			statusname = bundle.getString("clientStatusName");
			clientfax = bundle.getString("clientfax");
			clientnet = bundle.getString("clientnet");
			followmanname = bundle.getString("userName");
			
			busitypeid = bundle.getString("busiTypeId");
			levelid = bundle.getString("clientlevelId");
			statusid = bundle.getString("clientstatusId");
			followid = bundle.getString("clientfollowId");
			followmanid = bundle.getString("followmanId");

			text_customeradd_name.setText(clientname);
			text_customeradd_shortname.setText(shortname);
			text_customeradd_mobile.setText(mobile);
			// A location stored as the text "null", compared without regard to case, shows as an
			// empty field.
			text_customeradd_location.setText(locationname.equalsIgnoreCase("null")?"":locationname);
			text_customeradd_busitype.setText(busitypename);
			text_customeradd_clientlevel.setText(levelname);
			text_customeradd_clientstatus.setText(statusname);
			text_customeradd_clientfollow.setText(followname);
			text_customeradd_clientfax.setText(clientfax);
			text_customeradd_clientnet.setText(clientnet);
			text_customeradd_followman.setText(followmanname);

			btn_customeradd_back.setText("");
			tv_customeradd_title.setText("修改客户");
		}
	}

	/**
	 * Looks up every view and registers this activity as their click listener. SetData comes last
	 * because it writes into those views.
	 */
	private void init() {
		btn_customeradd_back = (Button) findViewById(R.id.btn_customeradd_back);
		rl_customeradd_busitype = (RelativeLayout) findViewById(R.id.rl_customeradd_busitype);
		rl_customeradd_clientLevel = (RelativeLayout) findViewById(R.id.rl_customeradd_clientLevel);
		rl_customeradd_clientstatus = (RelativeLayout) findViewById(R.id.rl_customeradd_clientstatus);
		rl_customeradd_clientfollow = (RelativeLayout) findViewById(R.id.rl_customeradd_clientfollow);
		rl_customeradd_followman = (RelativeLayout) findViewById(R.id.rl_customeradd_followman);
		
		text_customeradd_name = (EditText) findViewById(R.id.text_customeradd_name);
		text_customeradd_shortname = (EditText) findViewById(R.id.text_customeradd_shortname);
		text_customeradd_mobile = (EditText) findViewById(R.id.text_customeradd_mobile);
		text_customeradd_location = (EditText) findViewById(R.id.text_customeradd_location);
		text_customeradd_busitype = (TextView) findViewById(R.id.text_customeradd_busitype);
		text_customeradd_clientlevel = (TextView) findViewById(R.id.text_customeradd_clientlevel);
		text_customeradd_clientstatus = (TextView) findViewById(R.id.text_customeradd_clientstatus);
		text_customeradd_clientfollow = (TextView) findViewById(R.id.text_customeradd_clientfollow);
		text_customeradd_clientfax = (EditText) findViewById(R.id.text_customeradd_clientfax);
		text_customeradd_clientnet = (EditText) findViewById(R.id.text_customeradd_clientnet);
		text_customeradd_followman = (TextView) findViewById(R.id.text_customeradd_followman);
		img_customeradd_location = (ImageView) findViewById(R.id.img_customeradd_location);
		
		img_customeradd_ok = (ImageView) findViewById(R.id.img_customeradd_ok);
		
		tv_customeradd_title = (TextView) findViewById(R.id.tv_customeradd_title);
		
		btn_customeradd_back.setOnClickListener(this);
		rl_customeradd_busitype.setOnClickListener(this);
		rl_customeradd_clientLevel.setOnClickListener(this);
		rl_customeradd_clientstatus.setOnClickListener(this);
		rl_customeradd_clientfollow.setOnClickListener(this);
		rl_customeradd_followman.setOnClickListener(this);
		img_customeradd_location.setOnClickListener(this);
		
		img_customeradd_ok.setOnClickListener(this);
		
		SetData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each picker receives the current id and name along with state 1. Its choice reaches this
		// screen only through the public fields, which onResume then displays.
		case R.id.rl_customeradd_busitype:
			this.intent = new Intent(mactivity, BusiTypeActivity.class);
			this.bundle = new Bundle();
			bundle.putString("busitypeid", busitypeid);
			bundle.putString("busitypename", busitypename);
			bundle.putInt("state", 1);
			this.intent.putExtras(bundle);
			startActivity(this.intent);
			break;
		case R.id.rl_customeradd_clientLevel:
			this.intent = new Intent(mactivity, CustomerLevelActivity.class);
			this.bundle = new Bundle();
			bundle.putString("levelid", levelid);
			bundle.putString("levelname", levelname);
			bundle.putInt("state", 1);
			this.intent.putExtras(bundle);
			startActivity(this.intent);
			break;
		case R.id.rl_customeradd_clientstatus:
			this.intent = new Intent(mactivity, CustomerStatusActivity.class);
			this.bundle = new Bundle();
			bundle.putString("statusid", statusid);
			bundle.putString("statusname", statusname);
			bundle.putInt("state", 1);
			this.intent.putExtras(bundle);
			startActivity(this.intent);
			break;
		case R.id.rl_customeradd_clientfollow:
			this.intent = new Intent(mactivity, CustomerFollowActivity.class);
			this.bundle = new Bundle();
			bundle.putString("followid", followid);
			bundle.putString("followname", followname);
			bundle.putInt("state", 1);
			this.intent.putExtras(bundle);
			startActivity(this.intent);
			break;
		case R.id.rl_customeradd_followman:
			this.intent = new Intent(mactivity, PeopleSelectActivity.class);
			this.bundle = new Bundle();
			bundle.putString("followmanid", followmanid);
			bundle.putString("followmanname", followmanname);
			bundle.putInt("state", 1);
			this.intent.putExtras(bundle);
			startActivity(this.intent);
			break;
		// Leaves without saving; nothing typed into the form is kept.
		case R.id.btn_customeradd_back:
			finish();
			break;
			
		case R.id.img_customeradd_ok:
			// The trimmed text replaces the stored values, so an address the user edited takes
			// precedence over the one filled from the location fix.
			clientname = text_customeradd_name.getText().toString().trim();
			shortname = text_customeradd_shortname.getText().toString().trim();
			mobile = text_customeradd_mobile.getText().toString().trim();
			clientfax = text_customeradd_clientfax.getText().toString().trim();
			clientnet = text_customeradd_clientnet.getText().toString().trim();
			locationname = text_customeradd_location.getText().toString().trim();
			
			// Checks run in this order and only the first failure is toasted, so nothing is sent.
			// For example, if the name is filled but the short name is blank, only the short-name
			// message appears. Fax, web address and location are optional.
			if(AppUtil.isTrimempty(clientname)) {
				AppUtil.showToast(mactivity, "名称不能为空");
			} else if(AppUtil.isTrimempty(shortname)) {
				AppUtil.showToast(mactivity, "简称不能为空");
			} else if(AppUtil.isTrimempty(mobile)) {
				AppUtil.showToast(mactivity, "联系方式不能为空");
			} else if(AppUtil.isTrimempty(busitypeid)) {
				AppUtil.showToast(mactivity, "行业类型不能为空");
			} else if(AppUtil.isTrimempty(levelid)) {
				AppUtil.showToast(mactivity, "客户等级不能为空");
			} else if(AppUtil.isTrimempty(statusid)) {
				AppUtil.showToast(mactivity, "客户状态不能为空");
			} else if(AppUtil.isTrimempty(followid)) {
				AppUtil.showToast(mactivity, "客户跟踪进度不能为空");
			}  else if(AppUtil.isTrimempty(followmanid)) {
				AppUtil.showToast(mactivity, "跟进人不能为空");
			} else {
				// When every check passes, activity_type picks the request: 0 adds, anything else
				// edits.
				if(activity_type == 0) {//添加
					addCustomer();					
				} else {//修改
					modifyCustomer();
				}
			}
			break;

		case R.id.img_customeradd_location:
			// Opens the map-marking screen without any extras.
			this.intent = new Intent(mactivity, CustomerMarkActivity.class);
			startActivity(this.intent);
			break;

		}
	}
	
	//修改客户
	private void modifyCustomer() {
		// The progress dialog is shown on the UI thread before the worker starts, and whichever
		// handler receives the response dismisses it.
		dialog = CustomProgressDialog.createDialog(mactivity,"正在修改...");
		dialog.show();
		
		// The HTTP post runs off the main thread, because Android rejects network calls on the UI
		// thread. The worker reads the fields that onClick has just validated.
		new Thread(new Runnable(){
			@Override
			public void run() {
				String url = ASCPUtil.getClientModifyUrl();
				httpSend = HttpSend.getInstance(mactivity);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("id",id));

				// In edit mode only non-empty values are sent, so a blank optional field such as
				// fax is left out of the request rather than sent as an empty value.
				if(!clientname.equalsIgnoreCase(""))
					params.add(new BasicNameValuePair("userclientname",clientname));
				if(!shortname.equalsIgnoreCase(""))
					params.add(new BasicNameValuePair("usershortname",shortname));
				if(!mobile.equalsIgnoreCase(""))
					params.add(new BasicNameValuePair("mobile",mobile));
				if(!longitudeposition.equalsIgnoreCase(""))
					params.add(new BasicNameValuePair("longitudeposition",longitudeposition));
				if(!latitudeposition.equalsIgnoreCase(""))
					params.add(new BasicNameValuePair("latitudeposition",latitudeposition));
				if(!locationname.equalsIgnoreCase(""))
					params.add(new BasicNameValuePair("locationname",locationname));
				if(!busitypeid.equalsIgnoreCase(""))
					params.add(new BasicNameValuePair("busitype",busitypeid));
				if(!levelid.equalsIgnoreCase(""))
					params.add(new BasicNameValuePair("clientlevel",levelid));
				if(!statusid.equalsIgnoreCase(""))
					params.add(new BasicNameValuePair("clientstatus",statusid));
				if(!followid.equalsIgnoreCase(""))
					params.add(new BasicNameValuePair("clientfollow",followid));
				if(!clientfax.equalsIgnoreCase(""))
					params.add(new BasicNameValuePair("clientfax",clientfax));
				if(!clientnet.equalsIgnoreCase(""))
					params.add(new BasicNameValuePair("clientnet",clientnet));
				if(!followmanid.equalsIgnoreCase(""))
					params.add(new BasicNameValuePair("followman",followmanid));
				// A null result is passed along unchanged, and the handler reports it as a
				// failure.
				String result = httpSend.sendPostData(url,params);
				
				Message msg = new Message();
				msg.obj = result;
				// modify_handler was created on the main thread, so handleMessage runs there and
				// can safely touch the dialog and the views.
				modify_handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * The dialog is dismissed first, whatever the outcome. The response code then decides the next
	 * step: OK updates the detail screen and closes this form, FAIL calls refreshtoken, and any
	 * other code shows the server's message.
	 */
	Handler modify_handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			super.handleMessage(m);
			if(dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			String result = (String)m.obj;
			if(result != null) {
				// A null map means the body could not be parsed as a JSON object, which ends in
				// the generic failure toast.
				Map<String,Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map != null) {
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(mactivity, "恭喜你,修改客户成功");
						
						// Copies the submitted names and ids into CustomerActivity's public
						// fields, then calls its refresh(), so that screen shows the edited
						// values.
						CustomerActivity.instance.userclientname = clientname;
						CustomerActivity.instance.usershortname = shortname;
						CustomerActivity.instance.mobile = mobile;
						CustomerActivity.instance.locationname = locationname;
						
						CustomerActivity.instance.busiTypeName = busitypename;
						CustomerActivity.instance.clientFollowName = followname;
						CustomerActivity.instance.clientLevelName = levelname;
						CustomerActivity.instance.clientStatusName = statusname;
						
						CustomerActivity.instance.clientfax = clientfax;
						CustomerActivity.instance.clientnet = clientnet;
						CustomerActivity.instance.userName = followmanname;
						
						CustomerActivity.instance.busiTypeId = busitypeid;
						CustomerActivity.instance.clientlevelId = levelid;
						CustomerActivity.instance.clientstatusId = statusid;
						CustomerActivity.instance.clientfollowId = followid;
						CustomerActivity.instance.followmanId = followmanid;
						CustomerActivity.instance.refresh();
						
						finish();
						// Runs after finish(). The customer list, when open, is reloaded by a header
						// refresh so it shows the change; it may be closed when the visits' search led here.
						if(CustomerListActivity.instance != null)
							CustomerListActivity.instance.listview.onHeaderRefresh();
					} else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();
					} else {
						AppUtil.showToast(mactivity, map.get("message").toString());
					}
				} else {
					AppUtil.showToast(mactivity, "修改客户失败");
				}
			} else {
				AppUtil.showToast(mactivity, "修改客户失败");
			}
		}
	};
	
	//添加客户
	private void addCustomer() {
		// Unlike modifyCustomer, this sends all 13 parameters even when some are empty, for
		// example coordinates when no location fix arrived.
		dialog = CustomProgressDialog.createDialog(mactivity,"正在添加...");
		dialog.show();
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				String url = ASCPUtil.getClientAddUrl();
				httpSend = HttpSend.getInstance(mactivity);
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userclientname",clientname));
				params.add(new BasicNameValuePair("usershortname",shortname));
				params.add(new BasicNameValuePair("mobile",mobile));
				params.add(new BasicNameValuePair("longitudeposition",longitudeposition));
				params.add(new BasicNameValuePair("latitudeposition",latitudeposition));
				params.add(new BasicNameValuePair("locationname",locationname));
				params.add(new BasicNameValuePair("busitype",busitypeid));
				params.add(new BasicNameValuePair("clientlevel",levelid));
				params.add(new BasicNameValuePair("clientstatus",statusid));
				params.add(new BasicNameValuePair("clientfollow",followid));
				params.add(new BasicNameValuePair("clientfax",clientfax));
				params.add(new BasicNameValuePair("clientnet",clientnet));
				params.add(new BasicNameValuePair("followman",followmanid));
				String result = httpSend.sendPostData(url,params);
				
				Message msg = new Message();
				msg.obj = result;
				// The Handler delivers this on the main thread, where add_handler closes the
				// dialog and reports the result.
				add_handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Branches on the same codes as modify_handler. On success it closes the form and starts a
	 * header refresh of the customer list so the new entry is loaded.
	 */
	Handler add_handler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				super.handleMessage(m);
				if(dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				String result = (String)m.obj;
				if(result != null) {
					Map<String,Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
					if(map != null) {
						String code = map.get("code").toString();
						if(code.equals(SystemConstant.RESPONSE_CODE_OK)) {
							AppUtil.showToast(mactivity, "恭喜你,添加客户成功");
							finish();
							CustomerListActivity.instance.listview.onHeaderRefresh();
						} else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
							refreshtoken();
						} else {
							AppUtil.showToast(mactivity, map.get("message").toString());
						}
					} else {
						AppUtil.showToast(mactivity, "添加客户失败");
					}
				} else {
					AppUtil.showToast(mactivity, "添加客户失败");
				}
			}
	};
	
	private void getLocation() {
		// Created only in add mode, so in edit mode locationClient stays null and onDestroy skips
		// stopping it.
		locationClient = new LocationClient(mactivity);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开GPS
		option.setCoorType("bd09ll");//设置坐标类型
		option.setIsNeedAddress(true);//设置是否需要地址信息
		option.setProdName("CloudPoint");//设置产品线名称
		option.setScanSpan(UPDATE_TIME);//设置定时定位的时间间隔。单位毫秒
		locationClient.setLocOption(option);
		// Fixes keep arriving at the scan interval until onDestroy stops the client, but firstloc
		// makes every callback after the first non-null fix do nothing.
		locationClient.registerLocationListener(new BDLocationListener() {
			public void onReceivePoi(BDLocation location) {
				if(firstloc) {
					firstloc = false;
				}
			}
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				if(firstloc && location != null) {
					StringBuffer sb = new StringBuffer(256);
					int locType = location.getLocType();
					
					// 获取地址信息
					String addr = location.getAddrStr();
					// The current field text is read so that an address the user typed before the
					// first fix is never overwritten.
					String address = text_customeradd_location.getText().toString().trim();
					// 仅在地址输入框为空时自动填入定位结果
					if(AppUtil.isTrimempty(address) && !AppUtil.isTrimempty(addr)) {
						// The double coordinates become strings through concatenation, which is
						// the form the request parameters take.
						latitudeposition = location.getLatitude() + "";
						longitudeposition = location.getLongitude() + "";
						locationname = addr;
						text_customeradd_location.setText(locationname);
					}
					// Cleared even when nothing was filled, so a later fix never gets another
					// chance to supply the address.
					firstloc = false;
				}
			}
		});
		
		startLocation();
	}
	
	private LocationClient locationClient;
	/**
	 * Acts as a toggle: a running client is stopped, and a stopped one is started and asked for an
	 * immediate fix, so calling it twice returns it to the state it started in.
	 */
	public void startLocation() {
		if(locationClient != null) {
			if(locationClient.isStarted()) {
				locationClient.stop();
			} else {
				 if(!isGpsEnable()){
		                locationClient.start();
		                locationClient.requestLocation();
		           }else{
		                locationClient.start();
		                locationClient.requestLocation();
		           }
				 
			}
		}
	}
    
    /**
     * Asks the system LocationManager whether the GPS provider is currently enabled.
     */
    private boolean isGpsEnable() {
        LocationManager lm = ((LocationManager) getSystemService(LOCATION_SERVICE));
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
	
}
