/*
 * Shows the attendance punch screen: a ticking clock, a map with the user's position and numbered
 * markers for the server's punch locations, shortcuts to other attendance screens, and the punch
 * and phone-binding flows. onCreateView calls init, which reads saved preferences, starts the
 * clock thread, wires the buttons, starts background fetches of work time, account data and
 * approval counts, builds the map and starts location updates. Each network request runs on its
 * own thread and posts the raw response string to a Handler field, which parses the JSON on the
 * thread that created the fragment and then updates views, preferences or the shared
 * ResUtils.punchcard_position_list. Location callbacks keep ll_location, m_locData, cur_pp and
 * cur_addr current for punching. The work-time reply also schedules daily repeating alarms around
 * each start and end time.
 */
package com.lannovik.acsp.software.punch;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.activity.MainActivity;
import com.lannovik.acsp.software.basedialog.BaseStyleDialog;
import com.lannovik.acsp.software.basedialog.CallBack;
import com.lannovik.acsp.software.basedialog.ItemClickCallBack;
import com.lannovik.acsp.software.basedialog.ListViewDialog;
import com.lannovik.acsp.software.image.ImageLoader;
import com.lannovik.acsp.software.service.MyAlarmBroadCast;
import com.lannovik.acsp.software.setting.ZoomControlView;
import com.lannovik.acsp.software.user.LoginActivity;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PunchFragment extends Fragment implements Runnable, OnGetGeoCoderResultListener {
	private FragmentActivity mActivity;
	private Context mContext;

	private View view;
	private RelativeLayout main_frag_punch;
	/**
	 * Read from the "accountType" preference; the value "1" selects the address-based punch
	 * request in punchcard_http and adds a suffix to the title text.
	 */
	public String accounttype;
	private ImageView img_frag_punch_logo;
	/**
	 * Public badge shown when the approval reply reports pending leave or overtime counts, and
	 * re-synced from MainActivity flags in onResume.
	 */
	public ImageView img_ask_for_mark;
	private TextView tv_punch_info, tv_punch_time;
	private Handler handler;
	/**
	 * Only onGetReverseGeoCodeResult assigns it, so it keeps the last successful address;
	 * punchcard_http sends it as locationName.
	 */
	public String cur_addr = ""; // 当前打卡地址
	/**
	 * Only read in this class: punchcard_http uses the address request when this equals 1 and
	 * accounttype is "1".
	 */
	public int cur_status = 0;

	private LinearLayout ll_attendance_manage, ll_my_attendance, ll_ask_for_leave, ll_expand;
	private ImageView iv_sign_1, iv_expand, iv_position, iv_location;
	private RelativeLayout rl_main_frag_punch_search_gps;
	/**
	 * When true, the position-list reply also hides the list dialog's loading indicator or
	 * refreshes its list, then resets the flag.
	 */
	private boolean bIsReloadPosition = false;// 是否是重新拉取打卡地点
	/**
	 * Rows for the position list dialog, one per entry of ResUtils.punchcard_position_list in the
	 * same order, each with "position" (name) and "distance" (from the current fix, or -1 before
	 * the first fix).
	 */
	private List<Map<String, Object>> allPosition;
	protected ListViewDialog lvd = null;

	// 选择的打卡地点
	private PunchcardPosition cur_pp;
	private ZoomControlView mZoomControlView;
	private String useraccount, loginName = "", UnitName = "", username = "", PhoneNo = "";
	private String accountId = "";
	private SharedPreferences userspf, messagespf;
	private TextView main_frag_punch_title, main_frag_punch_titlename;
	private HttpSend httpSend = null;

	// 定位相关
	private LocationClient locationClient;
	/**
	 * Milliseconds between repeated location requests, so a fix arrives about every 5 seconds.
	 */
	private final int UPDATE_TIME = 5000;

	// 地图相关
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Last fix as map location data; null until the first fix, which lets onReceiveLocation center
	 * the map only once.
	 */
	MyLocationData m_locData = null;

	/**
	 * Reverse geocoder whose results arrive in onGetReverseGeoCodeResult, since init registers
	 * this fragment as its listener.
	 */
	GeoCoder mSearch = null;
	private BDLocationListener mLocationListener;
	private Thread clockThread;
	/**
	 * Latest fix; null before the first one, which updateAllPosition and the locate button check
	 * for.
	 */
	private LatLng ll_location;
	/**
	 * Fixed map center used before any fix has arrived.
	 */
	private LatLng ll_wuhan = new LatLng(30.581084, 114.316200);
	private SlideView slideview;
	private Intent startIntent = null;
	private PendingIntent pendingIntent = null;
	private AlarmManager am = null;
	/**
	 * Binding mode from preferences: 0 punches directly, 1 offers to bind this phone first, 2
	 * allows punching only when this device's id matches the stored bound number.
	 */
	private int bindflag = 0;
	/**
	 * Cached schedule string; the work-time reply compares the new schedule with it to decide
	 * whether alarms must be rebuilt.
	 */
	private String worktime;
	private String mobile = "";
	/**
	 * Schedule split on ";"; each element is a comma-separated list of HH:mm times that
	 * invokeTimerPOIService turns into alarms.
	 */
	private String[] strtime = null;
	/**
	 * Counter that hands out consecutive PendingIntent request codes, starting again at 0 on each
	 * scheduling run.
	 */
	public int requestcode = 0;
	/**
	 * Saved as 1 in the "message" preferences once alarms have been scheduled; lets an unchanged
	 * schedule skip rescheduling.
	 */
	private int alarmservice = 0;
	/**
	 * When false, the work-time reply schedules no alarms at all.
	 */
	private boolean message_punchstate;
	private String imei = "";
	private BaseStyleDialog bsd_imei = null;
	/**
	 * Builds the whole screen from the inflated view; expects mActivity and mContext to be set,
	 * which onCreateView does before calling it.
	 */
	public void init(View view){
		main_frag_punch_title = (TextView)view.findViewById(R.id.main_frag_punch_title);
		main_frag_punch_titlename = (TextView)view.findViewById(R.id.main_frag_punch_titlename);
		img_frag_punch_logo = (ImageView)view.findViewById(R.id.img_frag_punch_logo);
		img_ask_for_mark=(ImageView)view.findViewById(R.id.img_ask_for_mark);
		ImageLoader.getInstance(
				getActivity()).loadBitmaps(img_frag_punch_logo, ASCPUtil.getOrgImg(), 0,2);
		
		userspf = getActivity().getSharedPreferences("user",getActivity().MODE_PRIVATE);
		worktime = userspf.getString("worktime", "");
		// A stored value that is not an integer makes parseInt throw here.
		bindflag=Integer.parseInt(userspf.getString("bindflag","0"));
		mobile = userspf.getString("mobile", "");
		
		messagespf = getActivity().getSharedPreferences("message",
				getActivity().MODE_PRIVATE);
		message_punchstate = messagespf.getBoolean("message_punchstate", true);
		alarmservice=messagespf.getInt("message_alarmservice", 0);
		
		tv_punch_info = (TextView)view.findViewById(R.id.tv_punch_info);
		// Shows the cached schedule at once; the work-time reply replaces it after the fetch.
		if(!AppUtil.isTrimempty(worktime)){
			tv_punch_info.setText("上班时间 "+AnalyzeWorkTime(worktime));
		}else{
			tv_punch_info.setText("");
		}
		tv_punch_time = (TextView)view.findViewById(R.id.tv_punch_time);
		// Receives the clock strings posted by run() every second and reformats them for
		// tv_punch_time.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				String time = (String) msg.obj;
				int index = time.indexOf(" ");
				// Input has the form "yyyy年MM月dd日   HH:mm:ss": substring(5, index) drops the
				// four-digit year and 年 and keeps "MM月dd日" up to the first space, StringData adds
				// the weekday, and the tail starts after the first space and stops three
				// characters early to drop ":ss", keeping two of the three spaces before HH:mm.
				String time_result = time.substring(5, index)+ StringData() + time.substring(index + 1, time.length() - 3) ;
				tv_punch_time.setText(time_result);
			};
		};

		// The thread runs this fragment's run() loop; onDestroyView interrupts it.
		clockThread = new Thread(this);
		clockThread.start();
		rl_main_frag_punch_search_gps = (RelativeLayout) view.findViewById(R.id.rl_main_frag_punch_search_gps);

		ll_my_attendance = (LinearLayout) view.findViewById(R.id.ll_my_attendance);
		ll_my_attendance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//我的考勤
				Calendar cal = Calendar.getInstance();
				Intent intent = new Intent(getActivity(),PunchCardLocusActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("accountId", accountId);
				bundle.putString("accountName", username);
				bundle.putInt("year", cal.get(Calendar.YEAR));
				// Calendar.MONTH is zero-based, so one is added to pass a month from 1 to 12.
				bundle.putInt("month", cal.get(Calendar.MONTH)+1);
				bundle.putInt("type", 1);
				bundle.putInt("choosetab", 2);
				bundle.putBoolean("showflag", true);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		ll_attendance_manage = (LinearLayout) view.findViewById(R.id.ll_attendance_manage);
		ll_attendance_manage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//考勤上报 
				Intent intent = new Intent(getActivity(),AttenReportActivity.class);
				startActivity(intent);
			}
		});

		// 请假加班
		ll_ask_for_leave = (LinearLayout) view.findViewById(R.id.ll_ask_for_leave);
		ll_ask_for_leave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LeaveAndOvertimeActivity.class);
				startActivity(intent);
			}
		});	
		
		ll_expand = (LinearLayout) view.findViewById(R.id.ll_expand);
		ll_expand.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the main panel and swaps the expand icon; main_frag_punch is looked up
				// below, before any click can reach this code.
				if(main_frag_punch.getVisibility() == View.GONE){
					iv_expand.setBackgroundResource(R.drawable.quick_btn_4);
					main_frag_punch.setVisibility(View.VISIBLE);
				}else{
					iv_expand.setBackgroundResource(R.drawable.quick_btn_5);
					main_frag_punch.setVisibility(View.GONE);
				}
			}
		});
		main_frag_punch = (RelativeLayout) view.findViewById(R.id.main_frag_punch); 
		iv_sign_1 = (ImageView) view.findViewById(R.id.iv_sign_1);
		iv_sign_1.getMeasuredWidth();
		iv_sign_1.getWidth();

		//参数一是宽的格式，参数二是高的格式
		int w = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		//完成测量
		iv_sign_1.measure(w,h);
		iv_sign_1.getMeasuredHeight();
		//得到测量的宽
		int measurewidth=iv_sign_1.getMeasuredWidth();
		iv_sign_1.getWidth();
		iv_expand = (ImageView) view.findViewById(R.id.iv_expand);

		iv_expand.setBackgroundResource(R.drawable.quick_btn_4);


		slideview=(SlideView) view.findViewById(R.id.slide_view);
		// Slide distance is measured width divided by density plus 15 times density; for example
		// 120 px at density 2 gives 60 + 30 = 90, truncated to int.
		slideview.setDistance((int)(measurewidth/MainActivity.density+15*MainActivity.density));
		// Hands this fragment to the slide view so it can call back into it.
		slideview.setParent(this);
		/**获取上班时间、账户信息和审批数**/
		this.getWorkTime();
		getAccounts();
		getApproval();
		
		// initMap must come before startLocation, which needs the LocationClient that initMap
		// creates.
		initMap(view);

		this.lvd = new ListViewDialog(mActivity, R.style.dialog);
		getPunchcardposition();
		// The client was just created and is not started, so this call starts it and asks for a
		// fix.
		startLocation();
	
	}

	/**
	 * 刷新比例尺和缩放控件
	 */
	private void refreshScaleAndZoomControl() {
		// The zoom level is rounded to the nearest whole level, so 15.6 refreshes the buttons as
		// level 16.
		MapStatus ms = mMapView.getMap().getMapStatus();
		int zoom=Math.round(ms.zoom);
		mZoomControlView.refreshZoomButtonStatus(zoom);
	}

	/**
	 * Rebuilds allPosition in list order; the list dialog's item callback relies on row i matching
	 * ResUtils.punchcard_position_list entry i.
	 */
	public void updateAllPosition(){
		allPosition.clear();
		for(int i = 0; i < ResUtils.punchcard_position_list.size(); i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("position", ResUtils.punchcard_position_list.get(i).getLocaleTimeName());
			if(ll_location == null){
				map.put("distance", -1);
			}else{
				// Coordinates are stored as strings; a value that is not a number makes
				// parseDouble throw.
				map.put("distance", DistanceUtil.getDistance(ll_location, new LatLng(
						Double.parseDouble(ResUtils.punchcard_position_list.get(i).getLatitudePosition()), 
						Double.parseDouble(ResUtils.punchcard_position_list.get(i).getLongitudePosition()))));
			}
			allPosition.add(map);
		}
	}

	public void initMap(View view) {
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// The list must exist before updateAllPosition fills it.
		allPosition = new ArrayList<Map<String, Object>>();
		updateAllPosition();

		mMapView = (MapView) view.findViewById(R.id.bmapView);
		/** 放大放小的控件 **/
		mZoomControlView = (ZoomControlView) view
				.findViewById(R.id.ZoomControlView);
		mZoomControlView.setMapView(mMapView);
		mMapView.getMap().getMaxZoomLevel();
		mMapView.getMap().getMinZoomLevel();

		iv_position = (ImageView) view.findViewById(R.id.iv_position);
		iv_position.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示打卡地点列表
				if(lvd == null){
					lvd = new ListViewDialog(mActivity, R.style.dialog);
				}
				lvd.setData(allPosition);
				// 重新拉取打卡地点
				lvd.setCallBackBtn(new CallBack() {
					@Override
					public void execute() {
						bIsReloadPosition = true;
						getPunchcardposition();		
					}
				});
				// 地图移动到所选打卡地点
				lvd.setCallBackListview(new ItemClickCallBack() {
					@Override
					public void execute(int position) {
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(
								new LatLng(
										Double.parseDouble(ResUtils.punchcard_position_list.get(position).getLatitudePosition()), 
										Double.parseDouble(ResUtils.punchcard_position_list.get(position).getLongitudePosition()))));
					}
				});
				lvd.show();
			}
		});
		iv_location = (ImageView) view.findViewById(R.id.iv_location);
		iv_location.setBackgroundResource(R.drawable.icon_location_false);
		iv_location.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//定位当前地址，地图移动到当前地址
				if (m_locData == null || ll_location == null) return;
				mBaiduMap.setMyLocationData(m_locData);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll_location));
				// The solid icon marks that the map is centered on the user; onMapStatusChange
				// switches it back when the map moves away.
				iv_location.setBackgroundResource(R.drawable.icon_location);
				// Refreshes cur_addr for the current fix; exceptions from the geocoder are
				// ignored.
				try {
					if(ll_location != null)
						mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll_location));
				} catch (Exception e) {

				}
			}
		});
		// Set here; the click callbacks above read mBaiduMap only when clicked, after this
		// assignment.
		mBaiduMap = mMapView.getMap();
		float mZoomLevel = mBaiduMap.getMaxZoomLevel();

		// Zooms to four levels below the maximum (e.g. 21 gives 17) before centering on the fixed
		// start point.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.zoomTo(mZoomLevel - 4));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.newLatLng(ll_wuhan)); // 中心点
		// 设置定位图层配置信息，第二个true:允许展示精度圈
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(null,
				true, null)); // null：使用默认小蓝点图标
		mBaiduMap.setMyLocationEnabled(true); // 设置定位可用
		mMapView.showZoomControls(false);// 隐藏百度自身缩放控件
		mMapView.showScaleControl(false);// 去除比例尺
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public void onMapClick(LatLng arg0) {

			}

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
		});
		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				refreshScaleAndZoomControl();
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
				// Compares exact doubles, so any pan away from the fix, however small, turns the
				// icon back to its inactive image.
				LatLng after = arg0.target;
				if(ll_location != null){
					if(ll_location.latitude != after.latitude || ll_location.longitude != after.longitude){
						iv_location.setBackgroundResource(R.drawable.icon_location_false);
					}
				}else{
					iv_location.setBackgroundResource(R.drawable.icon_location_false);
				}

			}
		});
		// 定位初始化
		locationClient = new LocationClient(mActivity.getApplicationContext());
		LocationClientOption option = new LocationClientOption(); // 配置定位SDK各配置参数，比如定位模式、定位时间间隔、坐标系类型等
		option.setOpenGps(true); // 打开GPS
		// Requests fixes in the bd09ll lat/long system, the one the map markers and DistanceUtil
		// are given here.
		option.setCoorType("bd09ll");
		option.setProdName("CloudPoint"); // 设置产品线名称
		option.setScanSpan(UPDATE_TIME);
		locationClient.setLocOption(option); // 设置定位参数
		// The listener is kept in a field so onDestroy can unregister it.
		locationClient.registerLocationListener(mLocationListener = new BDLocationListener() {

			public void onReceivePoi(BDLocation arg0) {

			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					// Any fix hides the rl_main_frag_punch_search_gps layout.
					rl_main_frag_punch_search_gps.setVisibility(View.GONE);
					StringBuffer sb = new StringBuffer(256);
					location.getLocType();
					String city = location.getCity() + location.getProvince()
							+ location.getAddrStr();
					ll_location = new LatLng(location.getLatitude(),
							location.getLongitude());
					// Every fix triggers a reverse geocode, so cur_addr follows the user's
					// position.
					try {
						if(ll_location != null)
							mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll_location));
					} catch (Exception e) {

					}

					MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100)// 此处设置开发者获取到的方向信息，顺时针0-360
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();

					// Only the first fix puts the location dot on the map and centers it; later
					// fixes only update m_locData, which the locate button then shows.
					if (m_locData == null) {
						mBaiduMap.setMyLocationData(locData);

						mBaiduMap.setMapStatus(MapStatusUpdateFactory
								.newLatLng(ll_location));
						iv_location.setBackgroundResource(R.drawable.icon_location);
					}
					m_locData = locData;
					// Picks the nearest punch location for this fix and refreshes the distances in
					// the list rows.
					cur_pp = getDistance(ll_location);

					updateAllPosition();

				}
			}
		});
		// Draws markers for whatever list ResUtils holds now; onRefreshSuccess redraws them after
		// the fetch finishes.
		initOverlay();

		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Finds the tapped marker by reference in list_marker and shows its location name
				// in a white info window 47 pixels above it; tapping the window hides it.
				// Returning true consumes the tap.
				TextView tv = new TextView(mContext);
				tv.setBackgroundColor(0xffffffff);
				for(int i = 0; i < list_marker.size(); i++){
					if(marker == list_marker.get(i).marker){
						tv.setText(ResUtils.punchcard_position_list.get(list_marker.get(i).position).getLocaleTimeName());
						OnInfoWindowClickListener listener = new OnInfoWindowClickListener() {
							
							@Override
							public void onInfoWindowClick() {
								mBaiduMap.hideInfoWindow();//隐藏InfoWindow
							}
						};
						LatLng ll = marker.getPosition();
						InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(tv), ll, -47, listener);
						//显示InfoWindow
						mBaiduMap.showInfoWindow(mInfoWindow);
					}
				}
				return true;
			}
		});

	}
	/**
	 * Returns the punch location nearest to ll, or null for an empty list. distance_min 0 means
	 * none chosen yet; a distance of exactly 0 wins at once. Example: distances 120, 80, 300
	 * select the second entry.
	 */
	public PunchcardPosition getDistance(LatLng ll){
		PunchcardPosition ppResult = null;
		double distance_min = 0;
		for(int i = 0; i < ResUtils.punchcard_position_list.size(); i++){
			double distance = DistanceUtil.getDistance(
					ll,
					new LatLng(
							Double.parseDouble(ResUtils.punchcard_position_list.get(i).getLatitudePosition()), 
							Double.parseDouble(ResUtils.punchcard_position_list.get(i).getLongitudePosition())));
			if(distance == 0){
				ppResult = ResUtils.punchcard_position_list.get(i);
				break;
			}else if(distance_min == 0){
				ppResult = ResUtils.punchcard_position_list.get(i);
				distance_min = distance;
			}else{
				if(distance_min > distance){
					ppResult = ResUtils.punchcard_position_list.get(i);
					distance_min = distance;
				}
			}
		}
		return ppResult;
	}

	/**
	 * Pairs a map marker with the index of its punch location, so a tapped marker can be mapped
	 * back to ResUtils.punchcard_position_list.
	 */
	public class Marker_Object{
		public Marker marker;
		public int position;
	}
	private List<Marker_Object> list_marker = new ArrayList<Marker_Object>();
	/**
	 * Adds one draggable marker per punch location, each drawn from the same icon with its
	 * one-based number, so the third location shows "3", and records it in list_marker.
	 */
	public void initOverlay() {
		list_marker.clear();
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_mark);
		for (int i = 0; i < ResUtils.punchcard_position_list.size(); i++) {
			LatLng ll = new LatLng(Double.parseDouble(ResUtils.punchcard_position_list.get(i).getLatitudePosition()), 
					Double.parseDouble(ResUtils.punchcard_position_list.get(i).getLongitudePosition())); // 经纬度
			Bitmap resBit = ResUtils.drawTextAtBitmap(bitmap, (i+1)+ "");
			BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(resBit);
			OverlayOptions oo = new MarkerOptions().position(ll).icon(bd)
					.zIndex(9).draggable(true);
			Marker mMarker = (Marker) (mBaiduMap.addOverlay(oo));
			
			Marker_Object mo = new Marker_Object();
			mo.marker = mMarker;
			mo.position = i;
			list_marker.add(mo);
		}
	}

	/** 清除所有Overlay **/
	public void clearOverlay(View view) {
		// Removes every overlay from the map; list_marker still holds the removed markers until
		// initOverlay clears it.
		mBaiduMap.clear();
	}

	/** 重新添加Overlay **/
	public void resetOverlay(View view) {
		// Both methods ignore their view argument, so null is passed.
		clearOverlay(null);
		initOverlay();
	}

	// 打开GPS
	public void startGPS() {
		// Opens the system location settings, then starts the client and asks for a fix without
		// waiting for the settings screen to return.
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivityForResult(intent, 0x15); // 设置完成后返回到原来的界面
		locationClient.start();
		locationClient.requestLocation();
	}

	/**
	 * GPS开或关
	 */
	public void startLocation() {
		if (locationClient != null) {
			if (locationClient.isStarted()) {
				locationClient.stop();
			} else if (!isGpsEnable()) {
				// 没有开GPS
				locationClient.start();
				locationClient.requestLocation();
			} else {
				// 有开GPS
				locationClient.start();
				locationClient.requestLocation();
			}
		}
	}

	/**
	 * 判断GPS是否开启
	 * 
	 * @return true 表示开启
	 */
	private boolean isGpsEnable() {
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		return locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
	}

	/**
	 * Posts the current time with what 100 once a second; an interrupt during sleep throws and
	 * ends the loop.
	 */
	@Override
	public void run() {
		try {
			while (true) {
				// The three spaces in this pattern are what the clock handler's substring offsets
				// rely on.
				SimpleDateFormat sdf =new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
				String str = sdf.format(new Date());

				// 通知界面更新时间
				handler.sendMessage(handler.obtainMessage(100, str));
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps DAY_OF_WEEK (1 Sunday to 7 Saturday) to a Chinese numeral, computed in GMT+8 whatever
	 * the device zone; Wednesday, value 4, gives "周三".
	 */
	public static String StringData() {
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

		if ("1".equals(mWay)) {
			mWay = "日";
		} else if ("2".equals(mWay)) {
			mWay = "一";
		} else if ("3".equals(mWay)) {
			mWay = "二";
		} else if ("4".equals(mWay)) {
			mWay = "三";
		} else if ("5".equals(mWay)) {
			mWay = "四";
		} else if ("6".equals(mWay)) {
			mWay = "五";
		} else if ("7".equals(mWay)) {
			mWay = "六";
		}

		return "周" + mWay;

	}

	/**
	 * Punch dialog created by onPunch; the punch reply handler calls its success or failed method.
	 */
	protected MyPunchcardDialog mpd;

	private PunchcardInfomationDialog pid;

	/**
	 * mActivity and mContext are set before init, which uses both.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		mContext = mActivity;
		view = inflater.inflate(R.layout.main_frag_punch, null);
		init(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 打卡frag入口
	 */
	public void onPunch() {
		mpd = null;
		mpd = new MyPunchcardDialog(getActivity(), R.style.dialog);
		mpd.setFragment(this);
		mpd.show();
	}
	
	/**
	 * Same nearest-location rule as getDistance; PunchCard uses it to fill the information dialog.
	 */
	public PunchcardPosition getShortestDistance(LatLng ll){
		PunchcardPosition ppResult = null;
		double distance_min = 0;
		for(int i = 0; i < ResUtils.punchcard_position_list.size(); i++){
			double distance = DistanceUtil.getDistance(
					ll,
					new LatLng(
							Double.parseDouble(ResUtils.punchcard_position_list.get(i).getLatitudePosition()), 
							Double.parseDouble(ResUtils.punchcard_position_list.get(i).getLongitudePosition())));
			if(distance == 0){
				ppResult = ResUtils.punchcard_position_list.get(i);
				break;
			}else if(distance_min == 0){
				ppResult = ResUtils.punchcard_position_list.get(i);
				distance_min = distance;
			}else{
				if(distance_min > distance){
					ppResult = ResUtils.punchcard_position_list.get(i);
					distance_min = distance;
				}
			}
		}
		return ppResult;
	}
	
	/**
	 * Progress dialog shown while binding; the position and binding handlers dismiss it.
	 */
	private Dialog dialog;
	@SuppressLint("NewApi")
	public void PunchCard(boolean bIsPunchIn) {
		bindflag=Integer.parseInt(userspf.getString("bindflag","0"));
		mobile = userspf.getString("mobile", "");
		accounttype = userspf.getString("accountType", ""); //帐号类型
		if(bindflag == 0){
			pid = null;
			pid = new PunchcardInfomationDialog(getActivity(), R.style.dialog);
			pid.setIsPunchIn(bIsPunchIn);
			pid.setPunchcardPosition(getShortestDistance(ll_location),ll_location);
			pid.setFragment(this);
			pid.show();
		}else if(bindflag == 1){
			bsd_imei = new BaseStyleDialog(getActivity(), R.style.dialog);
			bsd_imei.setString("绑定提示","该账户需要绑定手机才能打卡,是否绑定手机到该账户","绑定","取消");
			bsd_imei.setCallBackOk(new CallBack(){

				@Override
				public void execute() {
					// Without a device id no binding request is sent, only a toast.
					imei = AppUtil.getIMEIAddress(getActivity());
					if(!AppUtil.isTrimempty(imei)){
						bindPhone(imei);
					}else{
						AppUtil.showToast(mActivity, "无法获取手机的唯一标识符,不能绑定手机");
					}
				}

			});
			bsd_imei.show();
		}else if(bindflag == 2){
			// Punching is allowed only when the device id equals the stored usePhoneNo; a mismatch
			// and a missing id show the same message.
			imei = AppUtil.getIMEIAddress(getActivity());
			PhoneNo = userspf.getString("usePhoneNo", "");
			if(!AppUtil.isTrimempty(imei)){
				if(imei.equals(PhoneNo)){
					pid = null;
					pid = new PunchcardInfomationDialog(getActivity(), R.style.dialog);
					pid.setIsPunchIn(bIsPunchIn);
					pid.setPunchcardPosition(getShortestDistance(ll_location),ll_location);
					pid.setFragment(this);
					pid.show();
				}else{
					AppUtil.showToast(getActivity(), "该账户已被绑定,该手机不是绑定的手机,不能进行打卡操作");
				}
			}else{
				
				AppUtil.showToast(getActivity(), "该账户已被绑定,该手机不是绑定的手机,不能进行打卡操作");
			}
		}
		
	}

	public void gotoSuccess() {
	}

	/**
	 * 打卡按键点击过后显示
	 */
	public void punchcard() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				punchcard_http();

			}
		}, 2000);

	}

	/**
	 * Runs on a worker thread. Account type "1" with cur_status 1 sends the geocoded address and
	 * raw coordinates; every other case sends the nearest location's id, or "0" when there is
	 * none.
	 */
	public void punchcard_http() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpSend httpSend = HttpSend.getInstance(getActivity());
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				String result;
				if(accounttype.equalsIgnoreCase("1") && cur_status == 1){
					list.add(new BasicNameValuePair("locationName",
							cur_addr));
					list.add(new BasicNameValuePair("deviceId",
							ResUtils.DEVICE_ID));
					list.add(new BasicNameValuePair("longitude", ll_location.longitude
							+ ""));
					list.add(new BasicNameValuePair("latitude", ll_location.latitude
							+ ""));
					result = httpSend.sendPostData(
							ASCPUtil.getSignInByGpsWqUrl(), list);
				}else{
				if(cur_pp == null){
					cur_pp = getDistance(ll_location);
				}
				list.add(new BasicNameValuePair("locationId",
						cur_pp != null ? cur_pp.getId() : "0" ));
				list.add(new BasicNameValuePair("deviceId",
						ResUtils.DEVICE_ID));
				result = httpSend.sendPostData(
						ASCPUtil.getSignInByGpsUrl(), list);
				}
				
				Message msg = new Message();
				msg.obj = result;
				getpunchcardpositionhandler.sendMessage(msg);
			}
		}).start();

	}
	/**
	 * Handles the punch reply: null means no response and fails with an empty code; the success
	 * code calls success; the fail code first refreshes the token; any other code is passed to
	 * failed.
	 */
	public Handler getpunchcardpositionhandler = new Handler() {
		private Map<String, Object> map;

		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			if (result == null) {
				mpd.failed("");

			} else {
				this.map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (this.map != null) {
					String code = this.map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						mpd.success();
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						((BaseActivity)mActivity).refreshtoken();
						mpd.failed(code);
					} else {
						mpd.failed(code);
					}
				}
			}
		}
	};

	/**
	 * Parsed reply of the last position fetch, written by punchcardpositionhandler.
	 */
	public Map<String, Object> map = null;

	/**
	 * 获取打卡地点列表
	 */
	public void getPunchcardposition() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpSend httpSend = HttpSend.getInstance(mActivity);
				String result = httpSend.sendGetData(
						ASCPUtil.getShowSignInLocationUrl());
				Message msg = new Message();
				msg.obj = result;
				punchcardpositionhandler.sendMessage(msg);
			}
		}).start();
	}

	public Handler punchcardpositionhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes any progress dialog first, whatever the outcome.
			if(dialog != null){
				dialog.dismiss();
			}
			String result = (String) msg.obj;
			if (result == null) {
				if (bIsReloadPosition) { 
					bIsReloadPosition = false;
					lvd.LoadingGone();
				}
			} else {
				map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						List<Map<String, Object>> map_data_list = JsonAnalyze.getInstance().getByJsonArray(data);
						ArrayList<PunchcardPosition> list = new ArrayList<PunchcardPosition>();
						if(map_data_list != null) {
							for(int i = 0; i < map_data_list.size(); i++){
								Map<String, Object> map_data = map_data_list.get(i);
								String id = map_data.get("id").toString();
								String latitudePosition = map_data.get("latitudePosition").toString();
								String longitudePosition = map_data.get("longitudePosition").toString();
								String localeTimeName = map_data.get("localeTimeName").toString();
								String orgId = map_data.get("orgId").toString();
								String orgName = map_data.get("orgName").toString();
								String updateTime = map_data.get("updateTime").toString();
								// The server's "scope" value is stored as the position's distance.
								String distance = map_data.get("scope").toString();
								
								PunchcardPosition pp = new PunchcardPosition();
								pp.setId(id);
								pp.setLatitudePosition(latitudePosition);
								pp.setLocaleTimeName(localeTimeName);
								pp.setLongitudePosition(longitudePosition);
								pp.setOrgId(orgId);
								pp.setOrgName(orgName);
								pp.setUpdateTime(updateTime);
								pp.setDistance(distance);

								list.add(pp);
							}
							// The old list object is emptied, then the static field points to a
							// copy of the new list, and the map and rows are rebuilt.
							ResUtils.punchcard_position_list.clear();
							ResUtils.punchcard_position_list = (ArrayList<PunchcardPosition>) list.clone();
							onRefreshSuccess();
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						((BaseActivity)mActivity).refreshtoken();
						if (bIsReloadPosition) {
							bIsReloadPosition = false;
							lvd.LoadingGone();
						}
					} else {
						String message = map.get("message").toString();
						AppUtil.showToast(mActivity, message);
						if (bIsReloadPosition) {
							bIsReloadPosition = false;
							lvd.LoadingGone();
						}
					}
				}
			}
		}
	};

	/** 获取打卡地点成功后 **/
	public void onRefreshSuccess() {
		resetOverlay(null);
		updateAllPosition();
		if (bIsReloadPosition) {
			AppUtil.showToast(mActivity, "获取打卡地点完成");
			bIsReloadPosition = false;
			lvd.refreshList(allPosition);
		}
	}
	/**
	 * Fetches pending leave and overtime counts on a worker thread for approval_handler.
	 */
	private void getApproval(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(getActivity());
				String url = ASCPUtil.getqueryAddTimeAndRequestCountUrl();
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				approval_handler.sendMessage(msg);
			}
		}).start();
	}
	Handler approval_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						Map<String, Object> map_data = JsonAnalyze.getInstance().getbyJsonObject(data);
						if(map_data != null){
							int leaveCount = Integer.parseInt(map_data.get("leaveCount").toString());
							int addTimeCount = Integer.parseInt(map_data.get("addTimeCount").toString());
							// Sets the MainActivity flags that onResume reads; for example
							// leaveCount 2 and addTimeCount 0 show the badge with only the leave
							// flag true.
							if(leaveCount <= 0 && addTimeCount <= 0){
								MainActivity.bIsleaveVisible=false;
								MainActivity.bIsAddtimeVisible=false;
								img_ask_for_mark.setVisibility(View.GONE);
							}else {
								img_ask_for_mark.setVisibility(View.VISIBLE);
								
								if(leaveCount > 0){
									MainActivity.bIsleaveVisible=true;
								}else{
									MainActivity.bIsleaveVisible=false;
								}
								if(addTimeCount > 0){
									MainActivity.bIsAddtimeVisible=true;
								}else{
									MainActivity.bIsAddtimeVisible=false;
								}
							}
						}

					}

				}
			}
		}
	};
	/**绑定手机**/
	private void bindPhone(final String imei){
		dialog = CustomProgressDialog.createDialog(getActivity(),"正在绑定...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(getActivity());
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("mobileNo",imei));
				String result = httpSend.sendPostData(ASCPUtil.getuserPhoneNoUrl(), list);
				Message msg = new Message();
				msg.obj = result;
				bind_handler.sendMessage(msg);
			}
		}).start();
	} 
	/**绑定手机**/
	public Handler bind_handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (dialog != null){
				dialog.dismiss();
				dialog = null;
			};
			String result = (String) msg.obj;
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if(map != null){
					String code = map.get("code").toString();
					// On success the new state is saved as bindflag "2" with this device id, so
					// the next PunchCard passes the bound-phone check.
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						bindflag = 2;
						Editor editor = userspf.edit();
						editor.putString("bindflag", "2");
						editor.putString("usePhoneNo", imei);
						editor.commit();
						bsd_imei.dismiss();
						AppUtil.showToast(getActivity(), "恭喜你,绑定手机成功");
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL)){
						// The fail code asks the activity to refresh its token without retrying
						// the binding.
						MainActivity.instance.refreshtoken();
					}else{
						AppUtil.showToast(getActivity(), map.get("data").toString());
					}
				}

			} else {
				AppUtil.showToast(getActivity(), "绑定手机失败");
			}
		};
	};

	/**获取账户信息**/
	public void getAccounts(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(getActivity());
				String result = httpSend.sendGetData(ASCPUtil.getAccountUrl());
				Message msg = new Message();
				msg.obj = result;
				account_handler.sendMessage(msg);
			}
		}).start();
	}
	public Handler account_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result = (String)msg.obj;
			if(result != null){
				Map<String,Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map != null){
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data = map.get("data").toString();
						Map<String,Object> map_data = JsonAnalyze.getInstance().getbyJsonObject(data);
						// Both flags stay 0 if parsing fails, so an unreadable record is treated
						// as active.
						int deleteFlag = 0;
						int lockFlag = 0;
						try {
							deleteFlag = Integer.parseInt(map_data.get("deleteFlag").toString());
							lockFlag = Integer.parseInt(map_data.get("lockFlag").toString());
						} catch (Exception e) {
						}
						// Copies the account record into the "user" preferences that onResume and
						// PunchCard read; comOrgName is saved under both "unitname" and
						// "comOrgName".
						if(deleteFlag == 0){
							Editor useredit = userspf.edit();
							useredit.putString("accountId", AppUtil.toStr(map_data.get("accountId")));
							useredit.putString("accountName", AppUtil.toStr(map_data.get("accountName")));
							useredit.putString("cardId", AppUtil.toStr(map_data.get("cardId")));
							useredit.putString("description", AppUtil.toStr(map_data.get("description")));
							useredit.putString("email", AppUtil.toStr(map_data.get("email")));
							useredit.putString("expires_in", AppUtil.toStr(map_data.get("expires_in")));
							useredit.putString("loginName", AppUtil.toStr(map_data.get("loginName")));
							useredit.putString("mobile", AppUtil.toStr(map_data.get("mobile")));
							useredit.putString("type", AppUtil.toStr(map_data.get("type")));
							useredit.putString("userName", AppUtil.toStr(map_data.get("userName")));
							useredit.putString("orgName", AppUtil.toStr(map_data.get("orgName")));
							useredit.putString("accountType", AppUtil.toStr(map_data.get("accountType")));
							useredit.putString("deleteflag", AppUtil.toStr(map_data.get("deleteFlag")));
							useredit.putString("bindflag", AppUtil.toStr(map_data.get("bindFlag")));
							useredit.putString("imgPath", AppUtil.toStr(map_data.get("imgPath")));
							useredit.putString("lockflag", AppUtil.toStr(map_data.get("lockFlag")));
							useredit.putString("comOrgId", AppUtil.toStr(map_data.get("comOrgId")));
							useredit.putString("unitname", AppUtil.toStr(map_data.get("comOrgName")));
							useredit.putString("usePhoneNo", AppUtil.toStr(map_data.get("usePhoneNo")));
							useredit.putString("comOrgName", AppUtil.toStr(map_data.get("comOrgName")));
							useredit.putString("roleId", AppUtil.toStr(map_data.get("roleId")));
							useredit.putString("roleName", AppUtil.toStr(map_data.get("roleName")));
							useredit.putString("comWorkId", AppUtil.toStr(map_data.get("comWorkId")));
							useredit.putString("comWorkName", AppUtil.toStr(map_data.get("comWorkName")));
							useredit.putString("locations", AppUtil.toStr(map_data.get("locations")));
							useredit.putString("locationNames", AppUtil.toStr(map_data.get("locationNames")));
							useredit.putString("devices", AppUtil.toStr(map_data.get("devices")));
							useredit.putString("deviceNames", AppUtil.toStr(map_data.get("deviceNames")));
							useredit.putString("fpCount", AppUtil.toStr(map_data.get("fpCount")));
							useredit.putString("messageTipFlag", AppUtil.toStr(map_data.get("messageTipFlag")));
							useredit.commit();
							accounttype = AppUtil.toStr(map_data.get("accountType"));
							username = AppUtil.toStr(map_data.get("userName"));
							useraccount = AppUtil.toStr(map_data.get("accountName"));
							try {
								UnitName = map_data.get("comOrgName").toString();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// Uses the account name when userName is empty and appends "-外勤" for
							// account type "1"; onResume builds the same title.
							if(accounttype.equalsIgnoreCase("1")){
								String TypeString = "外勤";
								main_frag_punch_titlename.setText((username.equalsIgnoreCase("") ? useraccount : username) +"-"+TypeString);
							}else{
								main_frag_punch_titlename.setText(username.equalsIgnoreCase("") ? useraccount : username);
							}
							main_frag_punch_title.setText(AppUtil.Stringsub(UnitName, 4));
						}else{
							// The lock message can appear only when deleteFlag is neither 0 nor 1,
							// since 0 takes the save branch above.
							if(deleteFlag == 1){
								AppUtil.showToast(getActivity(), "该用户不存在");
							}else if(lockFlag == 1){
								AppUtil.showToast(getActivity(), "该用户被冻结");
							}

							// Clears accountId, opens the login screen and finishes the host
							// activity.
							Intent intent = new Intent(getActivity(), LoginActivity.class);
							Editor useredit = userspf.edit();
							useredit.putString("accountId","");
							useredit.commit();
							startActivity(intent);
							getActivity().finish();
						}
					}
				}
			}
		}
	};

	/**获取上班时间**/
	public void getWorkTime(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				httpSend = HttpSend.getInstance(getActivity());
				String result = httpSend.sendGetData(ASCPUtil.fetchUserWorkTimeUrl());
				Message msg = new Message();
				msg.obj = result;
				wthandler.sendMessage(msg);
			}
		}).start();
	}
	public Handler wthandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String result = (String)msg.obj;
			if(result != null){
				Map<String,Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map != null){
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK)){
						String data = map.get("data").toString();
						Map<String,Object> map_data = JsonAnalyze.getInstance().getbyJsonObject(data);
						if(map_data != null){
							String workrule = map_data.get("workClassStr").toString();
							boolean holiday = Boolean.parseBoolean(map_data.get("holiday").toString());	
							// With alarms already set, they are rebuilt only if the schedule
							// differs from the cached one; otherwise they are always built. An
							// empty schedule leaves strtime as it was.
							if(message_punchstate){
								if(alarmservice == 1){
									if(!worktime.equals(workrule)){
										if(!AppUtil.isTrimempty(workrule)){
											strtime =AppUtil.strsplit(workrule, ";");
										}
										AlarmSetting(holiday);
									}
								}else{
									if(!AppUtil.isTrimempty(workrule)){
										strtime =AppUtil.strsplit(workrule, ";");
									}
									AlarmSetting(holiday);
								}	
							}
							Editor wk_editor = userspf.edit();
							wk_editor.putString("worktime", workrule);
							wk_editor.putBoolean("holiday", holiday);
							wk_editor.commit();
							// The schedule label is cleared on holidays even when a schedule was
							// sent.
							if(!holiday){
								if(!AppUtil.isTrimempty(workrule)){
									tv_punch_info.setText("上班时间 "+AnalyzeWorkTime(workrule));
								}else{
									tv_punch_info.setText("");
								}

							}else{
								tv_punch_info.setText("");
							}
						}
					}
				}
			}
		};
	};

	/**
	 * Splits the schedule on ";" and each piece on ","; each piece shows its first two times as
	 * "a-b " or one time alone. The third piece starts on a new tab-indented line, so pieces
	 * {08:00,12:00} and {13:30,17:30} give "08:00-12:00 13:30-17:30 ". Returns "" when strsplit
	 * returns null.
	 */
	public String AnalyzeWorkTime(String worktime){
		String stime = "";
		String[] str = AppUtil.strsplit(worktime, ";");
		if(str != null){
		for(int i = 0 ; i < str.length; i++){
			String[] s = AppUtil.strsplit(str[i], ",");
			if(s != null){
			if(i == 1){
				if(s.length > 1){
					stime = stime+s[0]+"-"+s[1] + " ";
				}else{
					stime = stime+s[0] + " ";
				}
			}else if(i == 2){
				if(s.length > 1){
					stime = stime+"\n\t\t\t\t\t"+s[0]+"-"+s[1] + " ";
				}else{
					stime = stime+"\n\t\t\t\t\t"+s[0] + " ";
				}
			}else{
				if(s.length > 1){
					stime = stime+s[0]+"-"+s[1] + " ";
				}else{
					stime = stime+s[0] + " ";
				}
			}
		}
		}
		return stime;
		}
		return stime;
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
	}

	/**
	 * Only successful results update cur_addr; errors keep the previous address.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}
		cur_addr = result.getAddress();
	}
	/**
	 * Cancels request codes 0 through SystemConstant.total_wakeup, the last code used by the
	 * previous run, then schedules the new alarms unless today is a holiday.
	 */
	private void AlarmSetting(boolean isholiday){
		am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);	
		
		startIntent = new Intent(getActivity(), MyAlarmBroadCast.class);	
		for(int i=0;i<=SystemConstant.total_wakeup;i++){
			// The extras differ from the scheduling intents, but PendingIntent matching ignores
			// extras, so the same request code finds the alarm to cancel.
			pendingIntent = PendingIntent.getBroadcast(getActivity(), i,startIntent, PendingIntent.FLAG_UPDATE_CURRENT); 		
			am.cancel(pendingIntent);
		}
		
		if(!isholiday){
			invokeTimerPOIService(getActivity());
		}	
	}

	/**
	 * Gives each time in strtime the next request code and records it in
	 * SystemConstant.total_wakeup. Times at even positions fire one minute early, odd ones five
	 * minutes late, repeating daily from today: "08:30" first gives 08:29, "17:30" second gives
	 * 17:35.
	 */
	private void invokeTimerPOIService(Context context) {	
				requestcode = 0;			
				if(strtime != null){
					for(int i = 0 ;i < strtime.length ; i++){
						String[] str_work = AppUtil.strsplit(strtime[i], ",");
						if(str_work != null){
							for(int j =0;j<str_work.length;j++){
								int code = requestcode++;
								SystemConstant.total_wakeup=code;
								Calendar cal = Calendar.getInstance();
								int year = cal.get(Calendar.YEAR);
								int month = cal.get(Calendar.MONTH) + 1;
								int day = cal.get(Calendar.DATE);
								
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								Date date = null;
								try {
									date = df.parse(year + "-" + month
											+ "-" + day
											+ " " + str_work[j]);
								} catch (ParseException e) {
							
									e.printStackTrace();
								}
								long time = 0;
								if(j % 2 == 0){
									time=date.getTime()-1*60*1000;//开始早一分钟
								}else{
									time=date.getTime()+5*60*1000;//结束晚五分钟
								}									
								try {
									startIntent = new Intent(getActivity(), MyAlarmBroadCast.class);	
									Bundle bundle = new Bundle();
									bundle.putInt("code", code);
									bundle.putLong("time", time);
									startIntent.putExtras(bundle);
									pendingIntent = PendingIntent.getBroadcast(getActivity(), code,startIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
									
								} catch (Exception e) {
								}
								am.cancel(pendingIntent);
								am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pendingIntent); 
								// Marks alarms as scheduled; init reads this back as alarmservice.
								SharedPreferences.Editor editor = messagespf.edit();
								editor.putInt("message_alarmservice", 1);
								editor.commit();
							}	
						}
					}
				}	
	}
	
	/**
	 * Resumes the map, syncs the badge from the MainActivity flags and reloads the identity and
	 * title from the preferences that account_handler writes; accountId is then available to the
	 * attendance screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			mMapView.onResume();
		} catch (Exception e) {

		}
		if(MainActivity.bIsleaveVisible == true || MainActivity.bIsAddtimeVisible == true){
			img_ask_for_mark.setVisibility(View.VISIBLE);
		}else{
			img_ask_for_mark.setVisibility(View.GONE);
		}
		//每次返回到界面后从本地读取个人信息，显示当前状态

		useraccount = userspf.getString("accountName","");
		loginName = userspf.getString("loginName", "");
		UnitName = userspf.getString("unitname", "");
		username = userspf.getString("userName", "");
		accounttype = userspf.getString("accountType", "");
		accountId = userspf.getString("accountId", "");
		if(accounttype.equalsIgnoreCase("1")){
			String TypeString = "外勤";
			main_frag_punch_titlename.setText((username.equalsIgnoreCase("") ? useraccount : username) +"-"+TypeString);		
		}else{
			main_frag_punch_titlename.setText(username.equalsIgnoreCase("") ? useraccount : username);
		}
		main_frag_punch_title.setText(AppUtil.Stringsub(UnitName, 4));
	}
	@Override
	public void onPause() {
		super.onPause();
		try {
			mMapView.onPause();
		} catch (Exception e) {

		}

	}

	/**
	 * Interrupting the clock thread ends its loop while it sleeps, so no more ticks are posted.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (clockThread != null) {
			clockThread.interrupt();
		}
	}

	@Override
	public void onDestroy() {
		// All five steps share one try, so an exception in one skips the steps after it.
		super.onDestroy();
		try {
			locationClient.stop();
			locationClient.unRegisterLocationListener(mLocationListener);
			mSearch.destroy();
			mBaiduMap.setMyLocationEnabled(false);
			mMapView.onDestroy();
		} catch (Exception e) {

		}

	}
}
