/*
 * Manages punch-card locations: fetches them from the server, shows each one as a numbered marker
 * on a map and as a page in a ViewPager, and lets the user add, edit or delete them. Every network
 * call runs on a new thread and posts the response string to one of four Handlers. Those Handlers
 * parse the JSON on the main thread and update the shared listmap, list_marker and pager. Index i
 * in listmap, in list_marker and in the pager always names the same location, so each Handler
 * keeps all three in step. A location listener keeps ll_location current; adding and the distance
 * list depend on it, and add mode records the point under a fixed centre pin whenever the map
 * stops moving.
 */
package com.lannovik.acsp.software.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.PunchLocationAdapter;
import com.lannovik.acsp.software.basedialog.BaseStyleDialog;
import com.lannovik.acsp.software.basedialog.CallBack;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 打卡地点管理
 */
public class PunchCardManageActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Context passed to dialogs, toasts and HttpSend; set in onCreate before any of them is built.
	 */
	private Activity mactivity = null;

	// 地图定位相关
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private PoiSearch mPoiSearch = null;
	private LocationClient mLocClient = null;
	/**
	 * Registered in initMap; with a scan span of 5000 ms it receives repeated fixes, not just one.
	 */
	private BDLocationListener myListener = new MyLocationListener();
	private BDLocation mylocation = null;
	private GeoCoder mSearch = null;
	private MyLocationData mylocData = null;
	private boolean dragItem = false;
	/**
	 * Stays true until the first fix arrives; that first fix alone recentres the map and requests
	 * a reverse geocode.
	 */
	private boolean isFristLoc = true;
	/**
	 * While true, loadData's success and failure toasts are suppressed. Opening the list sets it
	 * false so a manual refresh reports its result. A successful add sets it true again so the
	 * reload after an add stays silent.
	 */
	private boolean isReloadPosition = true;
	private boolean isFristDraw = false;
	private float hitX;
	private float hitY;

	/**
	 * Latest fix from the location listener; null until the first fix, and the add dialog refuses
	 * to continue while it is null.
	 */
	private LatLng ll_location = null;
	private HttpSend httpSend = null;
	private List<NameValuePair> list = null; // 数据请求数组
	/**
	 * Location records from the server, keyed latitudePosition, longitudePosition, localeTimeName,
	 * scope and id, plus a "distance" entry that updateLocation adds; index i matches marker i and
	 * page i.
	 */
	private List<Map<String, Object>> listmap = null;
	private ZoomControlView zcvZomm;

	/**
	 * Base marker images, decoded again on each successful load; the location number is drawn on a
	 * copy for each marker.
	 */
	private Bitmap bmp_normal;
	private Bitmap bmp_choose;

	// 打卡地点位置列表
	private View view_list = null;
	private ListView listview;
	private TextView tv_info;
	private Dialog pop_list;
	private Button btn_refresh, btn_cancel;

	// 添加打卡地点
	private View view_add = null;
	/**
	 * Captured from the add dialog on OK and read later by MarkAdd and by the AddLocation thread.
	 */
	private String locationName;
	private String scope;
	private Dialog pop_add;
	private EditText eidt_punchadd_address;
	private Spinner spinner_punchadd_scope;
	private ArrayAdapter<String> spinner_adapter;
	private Button btn_punchadd_ok, btn_punchadd_cancel;

	// 城市名
	private String city = "武汉市";

	/**
	 * Null until the map reports it has loaded; converts the screen centre to a LatLng in add
	 * mode.
	 */
	private Projection mProjection = null;
	private View lt_punch_add;
	private TextView text_punchloc_add_localName, text_punchloc_add_scope,
			text_punchloc_add_address;
	private Button btn_punchloc_add_ok;

	// 编辑打卡地点
	private View view_update = null;
	private Dialog pop_update;
	private ClearEditText eidt_punchupdate_address;
	private Spinner spinner_punchupdate_scope;
	private ArrayAdapter<String> spinner_updateadapter;
	private Button btn_punchupdate_ok, btn_punchupdate_cancel;
	private ImageView img_punchloc_add_del;
	/**
	 * The update_* fields hold the pending edit from the page's edit button; ChangeLocation sends
	 * them and updatehandler writes them back into listmap at update_position.
	 */
	private String update_locationName;
	private String update_scope;
	private String update_id;
	private int update_position = 0;

	// 绘制图层

	private PoiOverlay old_overlay = null;

	// 其他控件
	public ViewHolder holder;
	private GifView gf, img_punch_markeradd;
	private InfoWindow mInfoWindow;
	private Button btn_punchcard_manage_back;
	private ImageView img_punch_orglist, img_punch_orgadd, img_punch_loc,
			img_punch_zoomout, img_punch_zoomin;

	/**
	 * Radius choices in metres shared by both spinners; the edit button finds the current scope by
	 * exact string match.
	 */
	private String[] scopes = { "10", "20", "30", "40", "50", "60", "70", "80",
			"90", "100", "110", "120", "130", "140", "150", "160", "170",
			"180", "190", "200", "300", "500" };

	/**
	 * Point chosen by moving the map under the add pin; MarkAdd resets both to 0, and AddLocation
	 * reads 0 as "nothing chosen".
	 */
	private double longitude = 0;
	private double latitude = 0;

	// viewpager
	private ViewPager punch_viewpager;
	private MyPageAdapter mypageadapter = null;

	/**
	 * Index of the selected page and marker; oldpostion keeps the previous one so onPageSelected
	 * can restore its normal icon.
	 */
	private int nowposition = 0;
	private int oldpostion = 0;
	/**
	 * Markers in the same order as listmap; rebuilt on each load and trimmed on delete.
	 */
	private List<Marker> list_marker = null;
	private Drawable msearchDrawable;

	/**
	 * Index of the page whose delete icon was pressed; delhandler removes this index from both
	 * lists on success.
	 */
	private int delposition = 0;

	/**
	 * init must run first because initMap and the handlers use the views it binds. loadData's
	 * reply is delivered through the main-thread queue only after onCreate returns, so
	 * initPopupWindow has already created the list view that updateLocation uses.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.punchcard_manage);
		mactivity = this;
		init();
		initMap();
		loadData();
		initPopupWindow();
	}

	/**
	 * Binds the map screen's views and sets this activity as their click listener; list_marker is
	 * created here so it exists before any load result arrives.
	 */
	private void init() {
		list_marker = new ArrayList<Marker>();
		btn_punchcard_manage_back = (Button) findViewById(R.id.btn_punchcard_manage_back);
		img_punch_markeradd = (GifView) findViewById(R.id.img_punch_markeradd);
		img_punch_markeradd.setGifImage(R.drawable.icon_mark_adddown);
		gf = (GifView) findViewById(R.id.img_punchcard_manage_loading);
		gf.setGifImage(R.drawable.img_loading);

		img_punch_orglist = (ImageView) findViewById(R.id.img_punch_orglist);
		img_punch_orgadd = (ImageView) findViewById(R.id.img_punch_orgadd);
		img_punch_loc = (ImageView) findViewById(R.id.img_punch_loc);

		img_punch_zoomout = (ImageView) findViewById(R.id.img_punch_zoomout);
		img_punch_zoomin = (ImageView) findViewById(R.id.img_punch_zoomin);

		punch_viewpager = (ViewPager) findViewById(R.id.punch_viewpager);

		// 地点添加
		lt_punch_add = findViewById(R.id.lt_punch_add);
		// Child views of the add panel that MarkAdd fills and toggles.
		text_punchloc_add_localName = (TextView) lt_punch_add
				.findViewById(R.id.text_punchloc_add_localName);
		img_punchloc_add_del = (ImageView) lt_punch_add
				.findViewById(R.id.img_punchloc_add_del);
		text_punchloc_add_scope = (TextView) lt_punch_add
				.findViewById(R.id.text_punchloc_add_scope);
		text_punchloc_add_address = (TextView) lt_punch_add
				.findViewById(R.id.text_punchloc_add_address);
		btn_punchloc_add_ok = (Button) lt_punch_add
				.findViewById(R.id.btn_punchloc_add_ok);

		// These IDs, together with the dialog buttons set in initPopupWindow, are the cases
		// handled in onClick.
		btn_punchcard_manage_back.setOnClickListener(this);
		img_punch_orglist.setOnClickListener(this);
		img_punch_orgadd.setOnClickListener(this);
		img_punch_loc.setOnClickListener(this);
		img_punch_zoomout.setOnClickListener(this);
		img_punch_zoomin.setOnClickListener(this);

	}

	/**
	 * Sets up the POI search, the geocoder, the map view, the zoom control and the location
	 * client. The geocoder listener is attached before any reverse geocode is requested.
	 */
	private void initMap() {
		// 初始化poi检索模块
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(new onGetPoiSearchResultListener());
		// 初始化地址解析服务
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new onGetGeoCoderResultListener());

		mMapView = (MapView) findViewById(R.id.bmapView_punchcard);
		mMapView.showZoomControls(false);// 不要显示自带的缩放控件
		mMapView.showScaleControl(false);
		mMapView.removeViewAt(1);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		zcvZomm = (ZoomControlView) this.findViewById(R.id.punch_zoomcontrolview);
		zcvZomm.setMapView(mMapView);

		// Starts two zoom levels below the map's maximum.
		float mZoomLevel = mBaiduMap.getMaxZoomLevel();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mZoomLevel - 2));
		// Every map movement updates the locate icon, and in add mode the end of a movement
		// records the new centre point.
		mBaiduMap.setOnMapStatusChangeListener(new onMapStatusChangeListener());

		mBaiduMap.setOnMarkerClickListener(new onMarkerClickListener());
		mBaiduMap.setOnMapLoadedCallback(new onMapLoadedCallback());

		// 开启地图定位图层
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(null,
				true, null));
		// Shows the location layer; onReceiveLocation feeds it data.
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// gps
		// bd09ll coordinates match the map, so fixes can be placed on it and measured against
		// stored locations without conversion.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLocClient.requestLocation();
		mLocClient.registerLocationListener(myListener);
	}

	/**
	 * popupwindow 相关
	 */
	public void initPopupWindow() {
		// Builds three dialogs once: the location list, the add form and the edit form. onClick
		// and the pager buttons only show and dismiss them afterwards.
		LayoutInflater mLayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view_list = mLayoutInflater.inflate(R.layout.dialog_listview, null,
				true);

		pop_list = new Dialog(mactivity);
		pop_list.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pop_list.setContentView(view_list);

		listview = (ListView) view_list.findViewById(R.id.lv_position);
		tv_info = (TextView) view_list.findViewById(R.id.tv_info);
		btn_refresh = (Button) view_list.findViewById(R.id.btn_refresh);
		btn_cancel = (Button) view_list.findViewById(R.id.btn_cancel);

		// Text shown in place of the list when there are no locations; updateLocation switches
		// between the two.
		tv_info.setText("尚未设置打卡地点");

		btn_refresh.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		// 新增
		view_add = mLayoutInflater.inflate(R.layout.dialog_punchcard_add, null,
				true);
		pop_add = new Dialog(mactivity);
		pop_add.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pop_add.setContentView(view_add);

		eidt_punchadd_address = (EditText) view_add
				.findViewById(R.id.eidt_punchadd_address);
		spinner_punchadd_scope = (Spinner) view_add
				.findViewById(R.id.spinner_punchadd_scope);
		btn_punchadd_ok = (Button) view_add.findViewById(R.id.btn_punchadd_ok);
		btn_punchadd_cancel = (Button) view_add
				.findViewById(R.id.btn_punchadd_cancel);

		btn_punchadd_ok.setOnClickListener(this);
		btn_punchadd_cancel.setOnClickListener(this);

		// 加载半径下拉框
		spinner_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, scopes);
		// The add and edit spinners use separate adapters over the same scopes array, so index i
		// means the same radius in both.
		spinner_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_punchadd_scope.setAdapter(spinner_adapter);

		spinner_punchadd_scope.setPrompt("请选择半径范围(单位:米)");

		// 编辑打卡地点
		view_update = mLayoutInflater.inflate(R.layout.dialog_punchcard_update,
				null, true);
		pop_update = new Dialog(mactivity);
		pop_update.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pop_update.setContentView(view_update);

		eidt_punchupdate_address = (ClearEditText) view_update
				.findViewById(R.id.eidt_punchupdate_address);
		spinner_punchupdate_scope = (Spinner) view_update
				.findViewById(R.id.spinner_punchupdate_scope);
		// 加载半径下拉框
		spinner_updateadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, scopes);
		spinner_updateadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_punchupdate_scope.setAdapter(spinner_updateadapter);

		spinner_punchupdate_scope.setPrompt("请选择半径范围(单位:米)");
		btn_punchupdate_ok = (Button) view_update
				.findViewById(R.id.btn_punchupdate_ok);
		btn_punchupdate_cancel = (Button) view_update
				.findViewById(R.id.btn_punchupdate_cancel);

		btn_punchupdate_ok.setOnClickListener(this);
		btn_punchupdate_cancel.setOnClickListener(this);

	}

	/**
	 * Handles clicks for both the map screen and the three dialogs, keyed by view ID.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			pop_list.dismiss();
			break;
		case R.id.btn_refresh: // 刷新打卡地点列表
			gf.setVisibility(View.VISIBLE);
			loadData();
			break;
		case R.id.btn_punchadd_ok:
			locationName = eidt_punchadd_address.getText().toString();
			// A blank name is rejected with a toast and the dialog stays open.
			if (!AppUtil.isTrimempty(locationName)) {
				// 判断半径
				scope = spinner_punchadd_scope.getSelectedItem().toString();
				// MarkAdd centres on ll_location, so add mode starts only after the first fix.
				if (ll_location != null) {
					MarkAdd();
					pop_add.dismiss();
				} else {
					AppUtil.showToast(mactivity, "定位还未完成,请等待");
				}
			} else {
				AppUtil.showToast(mactivity, "打卡地点不能为空");
			}

			break;
		case R.id.btn_punchadd_cancel:
			pop_add.dismiss();
			break;
		case R.id.btn_punchupdate_ok:
			update_locationName = eidt_punchupdate_address.getText().toString();
			if (!AppUtil.isTrimempty(update_locationName)) {
				// The edit dialog stays open; updatehandler dismisses it only on success.
				update_scope = spinner_punchupdate_scope.getSelectedItem()
						.toString();
				// 更新打卡地点
				ChangeLocation();
				gf.setVisibility(View.VISIBLE);

			} else {
				AppUtil.showToast(mactivity, "打卡地点不能为空");
			}
			break;
		case R.id.btn_punchupdate_cancel:
			pop_update.dismiss();
			break;
		case R.id.btn_punchcard_manage_back:
			finish();
			break;
		case R.id.img_punch_orgadd: // 添加打卡地点
			pop_add.show();
			break;

		case R.id.img_punch_loc: // 当前地点
			// Does nothing until the first fix, since mylocData and ll_location are still null.
			if (mylocData != null) {
				mBaiduMap.setMyLocationData(mylocData);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory
						.newLatLng(ll_location));
				// Marks the locate icon as "at current position"; the map-status listener changes
				// it again on the next move.
				img_punch_loc.setImageResource(R.drawable.icon_location);
			}
			break;
		case R.id.img_punch_orglist: // 显示地点列表
			// Distances are recomputed from the latest fix every time the list opens.
			pop_list.show();
			updateLocation();
			isReloadPosition = false;
			break;
		}
	}

	/**
	 * 查询打卡地点
	 */
	private void loadData() {
		// Fetches all locations on a background thread; a null result still reaches handler, which
		// treats it as failure.
		new Thread(new Runnable() {

			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				String result = httpSend.sendGetData(ASCPUtil
						.getShowOrgLocationsUrl());
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Adds a "distance" string in metres from the current fix to each location, for example
	 * "152.7". It then shows the list, or the empty message when listmap is null or empty. The
	 * list view comes from initPopupWindow.
	 */
	private void updateLocation() {
		if (listmap != null && listmap.size() > 0) {
			for (int i = 0; i < listmap.size(); i++) {
				double distance = DistanceUtil.getDistance(ll_location,
						new LatLng(Double.parseDouble(listmap.get(i).get(
								"latitudePosition").toString()), Double
								.parseDouble(listmap.get(i).get(
										"longitudePosition").toString())));
				listmap.get(i).put("distance", distance + "");
			}
			listview.setVisibility(View.VISIBLE);
			tv_info.setVisibility(View.GONE);
			PunchLocationAdapter adapter = new PunchLocationAdapter(mactivity,
					listmap);
			listview.setAdapter(adapter);
			// Sizes the list between 200 and 400, scaled by screen density.
			AppUtil.setListViewHeight(listview, 200, 400, ResUtils.density);

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A list row's position is the same index as the pager page, so the row
					// selects that location on the map.
					pop_list.dismiss();
					punch_viewpager.setCurrentItem(position);
				}
			});
		} else {
			listview.setVisibility(View.GONE);
			tv_info.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Main-thread handler for loadData. On an OK code it rebuilds every marker and the pager from
	 * the new listmap. On a fail code it hands off to refreshtoken, and other failures may toast
	 * depending on isReloadPosition.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			gf.setVisibility(View.GONE);
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						listmap = JsonAnalyze.getInstance().getByJsonArray(data);
						if (listmap != null) {
							// Clears all overlays and the marker list together so marker indices
							// restart at 0 with listmap.
							mBaiduMap.clear();
							list_marker.clear();

							bmp_normal = BitmapFactory.decodeResource(
									PunchCardManageActivity.this.getResources(),
									R.drawable.icon_mark_default);

							bmp_choose = BitmapFactory.decodeResource(
									PunchCardManageActivity.this.getResources(),
									R.drawable.icon_mark_selected);
							Bitmap bitmap = null;
							// 加载打卡地点
							for (int i = 0; i < listmap.size(); i++) {
								if (i == 0) {
									bitmap = bmp_choose;
								} else {
									bitmap = bmp_normal;
								}
								LatLng ll_punch = new LatLng(Double
										.parseDouble(listmap.get(i)
												.get("latitudePosition")
												.toString()), Double
										.parseDouble(listmap.get(i)
												.get("longitudePosition")
												.toString()));
								// Labels are 1-based: the location at index 2 shows "3", the same
								// number its page shows.
								Bitmap resBit = ResUtils.drawTextAtBitmap(
										bitmap, (i + 1) + "");
								BitmapDescriptor bmp = BitmapDescriptorFactory
										.fromBitmap(resBit);
								OverlayOptions option = new MarkerOptions()
										.position(ll_punch).icon(bmp).zIndex(9)
										.draggable(false);
								Marker marker = (Marker) mBaiduMap
										.addOverlay(option);
								list_marker.add(marker);
							}

							// A new adapter is needed because getCount reads listmap.size(), which
							// has just been replaced.
							mypageadapter = new MyPageAdapter();
							punch_viewpager.setAdapter(mypageadapter);
							punch_viewpager
									.setOnPageChangeListener(new onPageChangeListener());
							punch_viewpager.setCurrentItem(0);
							// Resets the selection to page 0 so the next onPageSelected restores
							// the right marker's icon.
							nowposition = 0;

							// Centres on the first location when there is at least one.
							if (list_marker.size() > 0) {
								LatLng new_punch = list_marker.get(nowposition)
										.getPosition();
								MapStatusUpdate u = MapStatusUpdateFactory
										.newLatLng(new_punch);
								mBaiduMap.setMapStatus(u);
							}
							// Refreshes the list dialog's contents as well, whether or not it is
							// showing.
							updateLocation();
							if (!isReloadPosition) {
								AppUtil.showToast(mactivity, "刷新打卡地点完成");
							}
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();
					}
				} else {
					if (!isReloadPosition) {
						AppUtil.showToast(mactivity, "刷新打卡地点失败");
					}
				}
			} else {
				if (!isReloadPosition) {
					AppUtil.showToast(mactivity, "刷新打卡地点失败");
				}
			}
		}
	};

	/**
	 * 删除打卡地点
	 */
	Handler delhandler = new Handler() {

		// Main-thread handler for DelLocation; on success it removes the deleted location locally
		// instead of reloading.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			gf.setVisibility(View.GONE);

			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(mactivity, "恭喜你,打卡地点删除成功", 4);
						// The marker is removed from the map and index delposition is dropped from
						// both lists, keeping the lists aligned.
						Marker marker = list_marker.get(delposition);
						marker.remove();
						listmap.remove(delposition);
						list_marker.remove(delposition);
						// 删除第一个地点时停留在第一页
						nowposition = delposition > 0 ? delposition - 1 : 0;
						// Later items shift down one index, so every marker is relabelled. With
						// four locations, deleting index 1 selects index 0, and the old index 3
						// (label "4") becomes index 2 (label "3").
						for (int i = 0; i < list_marker.size(); i++) {
							Bitmap labelBit = ResUtils.drawTextAtBitmap(
									i == nowposition ? bmp_choose : bmp_normal,
									(i + 1) + "");
							list_marker.get(i).setIcon(
									BitmapDescriptorFactory.fromBitmap(labelBit));
						}
						// Rebuilt so the page count and page numbers match the shortened listmap;
						// no page is selected when the list is now empty.
						mypageadapter = new MyPageAdapter();
						punch_viewpager.setAdapter(mypageadapter);
						if (listmap.size() > 0) {
							punch_viewpager.setCurrentItem(nowposition);
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();
					} else {
						AppUtil.showToast(mactivity, "打卡地点删除失败");
					}
				} else {
					AppUtil.showToast(mactivity, "打卡地点删除失败");
				}
			} else {
				AppUtil.showToast(mactivity, "打卡地点删除失败");
			}
		}
	};

	/**
	 * Posts the location's id to the delete URL on a background thread and sends the reply to
	 * delhandler.
	 */
	private void DelLocation(final String locationId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("locationId", locationId));
				String result = httpSend.sendPostData(
						ASCPUtil.getDelOrgLocationUrl(), list);
				Message msg = new Message();
				msg.obj = result;
				delhandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 添加打卡地点
	 */
	Handler addhandler = new Handler() {

		// Main-thread handler for AddLocation. The name field is cleared whatever the outcome.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			gf.setVisibility(View.GONE);
			eidt_punchadd_address.setText("");
			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						AppUtil.showToast(mactivity, "恭喜你,打卡地点添加成功", 4);
						// Leaves add mode: hides the pin and the add panel and shows the pager
						// again.
						img_punch_markeradd.setVisibility(View.GONE);
						punch_viewpager.setVisibility(View.VISIBLE);
						lt_punch_add.setVisibility(View.GONE);
						// 加载数据
						isReloadPosition = true;
						loadData();

					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();
					} else if (code
							.equals(SystemConstant.RESPONSE_CODE_TWENTY)) {
						AppUtil.showToast(mactivity, "打卡地点已存在");
					} else {
						AppUtil.showToast(mactivity, "打卡地点添加失败");
					}
				}
			} else {
				AppUtil.showToast(mactivity, "打卡地点添加失败", 3);
			}
		}
	};

	/**
	 * Posts name, radius and coordinates to the add URL on a background thread and sends the reply
	 * to addhandler.
	 */
	private void AddLocation() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Zero means the map was never moved while the add marker was showing, so the
				// current location fix is sent instead. The check only looks at longitude; a
				// chosen point is cleared by MarkAdd before each new add.
				if (longitude == 0) {
					longitude = ll_location.longitude;
					latitude = ll_location.latitude;
				}

				// Coordinates are sent as decimal strings, formed by string concatenation of the
				// doubles.
				httpSend = HttpSend.getInstance(mactivity);
				list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("locationName", locationName));
				list.add(new BasicNameValuePair("scope", scope));

				list.add(new BasicNameValuePair("longitude", longitude + ""));
				list.add(new BasicNameValuePair("latitude", latitude + ""));
				String result = httpSend.sendPostData(
						ASCPUtil.getAddOrgLocationUrl(), list);
				Message msg = new Message();
				msg.obj = result;
				addhandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 编辑打卡地点
	 */
	Handler updatehandler = new Handler() {

		// Main-thread handler for ChangeLocation. On success it writes the new name and radius
		// into listmap and rebuilds the pager; the markers stay as they are because the edit sends
		// no coordinates.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			gf.setVisibility(View.GONE);

			if (result != null) {
				Map<String, Object> map = JsonAnalyze.getInstance()
						.getbyJsonObject(result);
				if (map != null) {
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						pop_update.dismiss();
						AppUtil.showToast(mactivity, "恭喜你,打卡地点修改成功", 4);
						listmap.get(update_position).put("localeTimeName",
								update_locationName);
						listmap.get(update_position).put("scope", update_scope);

						mypageadapter = new MyPageAdapter();
						punch_viewpager.setAdapter(mypageadapter);
						if (listmap.size() > 0) {
							punch_viewpager.setCurrentItem(update_position);
						}
					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						refreshtoken();
					} else {
						AppUtil.showToast(mactivity, "打卡地点修改失败");
					}
				}
			} else {
				AppUtil.showToast(mactivity, "打卡地点修改失败");
			}
		}
	};

	/**
	 * Sends only id, name and radius, so editing never moves a location.
	 */
	private void ChangeLocation() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mactivity);
				list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("locationId", update_id));
				list.add(new BasicNameValuePair("locationName",
						update_locationName));
				list.add(new BasicNameValuePair("scope", update_scope));
				String result = httpSend.sendPostData(
						ASCPUtil.getModifyOrgLocationUrl(), list);
				Message msg = new Message();
				msg.obj = result;
				updatehandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 删除dialog
	 * 
	 * @param locationId
	 */
	public void DelDialog(final String locationId) {
		// Confirmation dialog; only the OK callback shows the spinner and starts the delete
		// request.
		BaseStyleDialog bsd = new BaseStyleDialog(this, R.style.dialog);
		bsd.setString("提醒", "是否要删除该打卡地点", "确定", "取消");
		bsd.setCallBackOk(new CallBack() {

			@Override
			public void execute() {
				// 确定按钮回调
				gf.setVisibility(View.VISIBLE);
				DelLocation(locationId);
			}
		});
		bsd.show();
	}

	// 点击弹窗，添加打卡地点
	private void MarkAdd() {
		// Enters add mode. The chosen point is reset so AddLocation falls back to the current fix
		// unless the map is moved. The map is centred on the fix, and a reverse geocode fills the
		// address line.
		longitude = 0;
		latitude = 0;
		img_punch_markeradd.setVisibility(View.VISIBLE);
		if (ll_location != null) {
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll_location);
			mBaiduMap.setMapStatus(u);

			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(ll_location));
		}
		punch_viewpager.setVisibility(View.GONE);
		lt_punch_add.setVisibility(View.VISIBLE);
		text_punchloc_add_localName.setText(locationName);
		text_punchloc_add_scope.setText("半径范围:" + scope + "米");
		// Listeners on the add panel are set again on every MarkAdd, replacing the previous ones.
		btn_punchloc_add_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppUtil.isNetworkAvailable(mactivity)) {
					gf.setVisibility(View.VISIBLE);
					AddLocation();
				} else {
					AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
				}

			}
		});

		// The delete icon leaves add mode without any request; longitude and latitude stay set
		// until the next MarkAdd resets them.
		img_punchloc_add_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				img_punch_markeradd.setVisibility(View.GONE);
				punch_viewpager.setVisibility(View.VISIBLE);
				lt_punch_add.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map view follows the activity lifecycle; any exception here is caught and ignored.
		try {
			mMapView.onResume();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			mMapView.onPause();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Fixes stop before the location layer is turned off and the map and search objects
			// are destroyed; one exception skips the remaining calls.
			mLocClient.stop();
			mBaiduMap.setMyLocationEnabled(false);
			mMapView.onDestroy();
			mSearch.destroy();
			mPoiSearch.destroy();
		} catch (Exception e) {
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			// The latest raw fix is kept alongside the map-ready copy in mylocData.
			mylocation = location;

			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mylocData = locData;
			// 设置定位数据
			mBaiduMap.setMyLocationData(mylocData);

			// Each fix replaces ll_location, so distances and adds use the newest position.
			ll_location = new LatLng(location.getLatitude(),
					location.getLongitude());

			// Only the first fix moves the camera; later fixes update the location dot without
			// recentring.
			if (isFristLoc) {
				// 当前位置
				isFristLoc = false;
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(ll_location);
				mBaiduMap.setMapStatus(u);
				// 请求解析当前位置信息

				if (ll_location != null) {
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(ll_location));
				}
				img_punch_loc.setImageResource(R.drawable.icon_location);
			}
		}
	}

	/**
	 * Views of one pager page. The holder field is replaced for each page built, so it only ever
	 * refers to the last page instantiated.
	 */
	public final class ViewHolder {
		public TextView text_punchloc_num;
		public ImageView img_punchloc_del;
		public ImageView img_punchloc_edit;
		public TextView text_punchloc_localName;
		public TextView text_punchloc_scope;
		public Button btn_punchloc_ok;
	}

	/**
	 * One page per listmap entry. getCount reads listmap live, so every change to listmap is
	 * followed by a new adapter.
	 */
	class MyPageAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are identified by their root view, which is the object instantiateItem
			// returns.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return listmap.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			View view = (View) object;
			((ViewPager) container).removeView(view);
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// Each page inflates its own layout; its buttons capture the final position, so a page
			// stays tied to that index until the adapter is replaced.
			holder = new ViewHolder();
			View view = LayoutInflater.from(PunchCardManageActivity.this)
					.inflate(R.layout.punch_location, null);
			holder.text_punchloc_num = (TextView) view
					.findViewById(R.id.text_punchloc_num);
			holder.text_punchloc_localName = (TextView) view
					.findViewById(R.id.text_punchloc_localName);
			holder.img_punchloc_edit = (ImageView) view
					.findViewById(R.id.img_punchloc_edit);
			holder.img_punchloc_del = (ImageView) view
					.findViewById(R.id.img_punchloc_del);
			holder.text_punchloc_scope = (TextView) view
					.findViewById(R.id.text_punchloc_scope);
			// Same 1-based number as the page's marker label.
			holder.text_punchloc_num.setText((position + 1) + "");
			holder.text_punchloc_localName.setText(listmap.get(position)
					.get("localeTimeName").toString());
			holder.text_punchloc_scope.setText("半径范围:"
					+ listmap.get(position).get("scope").toString() + "米");

			holder.img_punchloc_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Recorded so delhandler knows which index to remove once the server confirms.
					delposition = position;
					if (AppUtil.isNetworkAvailable(mactivity)) {
						DelDialog(listmap.get(delposition).get("id")
								.toString());
					} else {
						AppUtil.showToast(mactivity, "网络连接异常，请先检查网络连接状态");
					}

				}
			});

			holder.img_punchloc_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Copies this location into the update_* fields and preselects its radius
					// before opening the edit dialog.
					update_locationName = listmap.get(position)
							.get("localeTimeName").toString();
					update_scope = listmap.get(position).get("scope")
							.toString();
					update_id = listmap.get(position).get("id").toString();
					update_position = position;
					int selection = 0;
					// For example, scope "50" selects index 4; a value not in scopes, such as
					// "250", falls back to index 0 ("10").
					for (int i = 0; i < scopes.length; i++) {
						if (scopes[i].equals(update_scope)) {
							selection = i;
							break;
						}
					}
					spinner_punchupdate_scope.setSelection(selection);
					eidt_punchupdate_address.setText(update_locationName);
					pop_update.show();
				}
			});

			((ViewGroup) container).addView(view);
			return view;
		}
	}

	/**
	 * POI overlay whose item click starts a detail search by the POI's uid; onGetPoiDetailResult
	 * does nothing with the result.
	 */
	private class MyPoiOverlay extends PoiOverlay {

		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			PoiInfo poi = this.getPoiResult().getAllPoi().get(index);
			mPoiSearch.searchPoiDetail((new PoiDetailSearchOption())
					.poiUid(poi.uid));
			return true;
		}
	}

	/**
	 * Handles POI search results: draws a result overlay in place of the previous one or reports
	 * that nothing was found.
	 */
	class onGetPoiSearchResultListener implements OnGetPoiSearchResultListener {

		@Override
		public void onGetPoiResult(PoiResult result) {
			if (result == null
					|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				AppUtil.showToast(mactivity, "无搜索结果");
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				AppUtil.showToast(mactivity, "搜索结果完成");
				if (old_overlay != null) {
					// Only one result overlay is on the map at a time; the previous one is removed
					// first.
					old_overlay.removeFromMap();
				}
				PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
				overlay.removeFromMap();
				// This replaces the marker-click listener set in initMap, so marker taps go to the
				// overlay from then on.
				mBaiduMap.setOnMarkerClickListener(overlay);
				overlay.setData(result);
				overlay.addToMap();
				overlay.zoomToSpan();

				old_overlay = overlay;
			} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

				// Builds a message listing the suggested cities, each followed by a comma.
				String strInfo = "在";
				for (CityInfo cityInfo : result.getSuggestCityList()) {
					strInfo += cityInfo.city;
					strInfo += ",";
				}
				strInfo += "找到结果";
				AppUtil.showToast(mactivity, strInfo);
			}
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
		}

	}

	/**
	 * Keeps the map in step with the pager: the selected page's marker gets the selected image and
	 * the map centres on it.
	 */
	class onPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int currentPage) {
			// nowposition must still hold the previous page here, which is why load and delete
			// reset it to the page they select.
			oldpostion = nowposition;
			nowposition = currentPage;

			Bitmap oldBit = ResUtils.drawTextAtBitmap(bmp_normal,
					(oldpostion + 1) + "");
			BitmapDescriptor bmp_old = BitmapDescriptorFactory
					.fromBitmap(oldBit);
			// Restores the old marker with its number on the normal image, for example page 1
			// keeps label "2".
			list_marker.get(oldpostion).setIcon(bmp_old);

			Bitmap newBit = ResUtils.drawTextAtBitmap(bmp_choose,
					(nowposition + 1) + "");
			BitmapDescriptor bmp_new = BitmapDescriptorFactory
					.fromBitmap(newBit);
			list_marker.get(nowposition).setIcon(bmp_new);

			// Centres the map on the newly selected location.
			LatLng new_punch = list_marker.get(nowposition).getPosition();
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new_punch);
			mBaiduMap.setMapStatus(u);
		}

	}

	/**
	 * Reverse geocoding fills the add panel's address; forward geocode results are not used.
	 */
	class onGetGeoCoderResultListener implements OnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			}

		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				return;
			}
			// The address replaces city and shows in the add panel; it comes from either the first
			// fix or the point under the add pin.
			String address = result.getAddress();
			city = address;
			text_punchloc_add_address.setText(city);
		}

	}

	/**
	 * Maps a tapped marker to its index by identity. It switches the pager, which recolours the
	 * markers, centres the map and shows an info window with the location's name.
	 */
	class onMarkerClickListener implements BaiduMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(final Marker marker) {
			// The button is built on every tap, even when the tapped marker is not in list_marker.
			Button button = new Button(mactivity);
			button.setBackgroundResource(R.drawable.popup);
			button.setTextSize(14);
			for (int i = 0; i < list_marker.size(); i++) {
				Marker marker1 = list_marker.get(i);
				if (marker1 == marker) {
					// 点击Marker界面切换
					punch_viewpager.setCurrentItem(i);
					LatLng ll_position = marker.getPosition();
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(ll_position);
					mBaiduMap.setMapStatus(u);
					button.setText(listmap.get(i).get("localeTimeName")
							.toString());
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();
						}
					};

					LatLng ll = marker.getPosition();
					// The info window is drawn from the button 47 pixels above the marker; tapping
					// it hides the window.
					mInfoWindow = new InfoWindow(
							BitmapDescriptorFactory.fromView(button), ll, -47,
							listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
					break;
				}
			}
			// Always reports the tap as handled.
			return true;
		}
	}

	class onMapLoadedCallback implements BaiduMap.OnMapLoadedCallback {

		@Override
		public void onMapLoaded() {
			// Until this runs, mProjection is null and add-mode centre lookups cannot be made.
			mProjection = mBaiduMap.getProjection();
		}

	}

	class onMapStatusChangeListener implements
			BaiduMap.OnMapStatusChangeListener {

		@SuppressLint("NewApi")
		@Override
		public void onMapStatusChange(MapStatus mapStatus) {
			// Exact equality with the last fix: any pan away from it switches the locate icon to
			// its "not here" image.
			LatLng after = mapStatus.target;
			if (ll_location != null && ll_location.latitude == after.latitude
					&& ll_location.longitude == after.longitude) {
				// 当前地点
				img_punch_loc.setImageResource(R.drawable.icon_location);
			} else {
				img_punch_loc.setImageResource(R.drawable.icon_location_false);
			}

		}

		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
		}

		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			// Only in add mode, shown by the visible pin, does the end of a map move choose a new
			// point.
			if (img_punch_markeradd.getVisibility() == View.VISIBLE) {
				// 取屏幕中心点作为新增打卡地点
				LatLng ll_addlocation = mProjection.fromScreenLocation(new Point(mScreenWidth / 2, mScreenHeight / 2));
				if (ll_addlocation != null) {
					mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll_addlocation));
					// Recording a non-zero point makes AddLocation send it instead of the current
					// fix.
					longitude = ll_addlocation.longitude;
					latitude = ll_addlocation.latitude;
				}
			}
		}
	}
}
