/*
 * Shows one account's check-in records for a month or a single day, both as a pull-to-refresh list
 * and as numbered map markers joined by lines, with a swipeable card pager under the map. A
 * refresh reaches onHeaderRefresh, which after 500 ms calls loadData; that fetches on a worker
 * thread and posts the body to handler tagged with a sequence number. handler parses and reformats
 * the records, rebuilds the list adapter, calls initOverlay to place markers and compute bounds,
 * then binds the pager. Pager page i, marker list_marker[i] and listmapForPaper[i] always describe
 * the same record. Fitting the zoom happens once per map load: onMapLoaded arms bIsLoadMap and the
 * next map status change runs setZoom.
 */
package com.lannovik.acsp.software.punch;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.adapter.PunchcardLocusAdapter;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.setting.ZoomControlView;
import com.lannovik.acsp.software.view.ListViewHeaderRefresh;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 打卡轨迹
 */
public class PunchCardLocusActivity extends BaseActivity implements View.OnClickListener,
		ListViewHeaderRefresh.OnHeaderRefreshListener {

	private PunchCardLocusActivity mActivity;

	private LinearLayout ll_punchcard_locus_leftback; // 左上角返回图片
	private RelativeLayout rl_punchcard_locus_date; // 右上角日期选择布局
	private ImageView img_punchcard_locus_dateleft; // 右上角左移动图片
	private ImageView img_punchcard_locus_dateright; // 右上角右移动图片
	private TextView text_punchcard_locus_date; // 右上角日期
	private RelativeLayout rl_punchcard_locus_bottom; // 底部布局（日历和考勤图片布局）

	private ImageView img_punchcard_locus_attendance; // 考勤图片
	private ImageView img_punchcard_locus_calendar; // 日历图片
	private ImageView img_punchcard_locus_map; // 切换地图图片

	private TextView text_punchcard_locus_left; // 左上角文字
	private TextView text_punchcard_locus_name; // 标题名称文字

	private LinearLayout ll_locus_listview;
	private TextView text_locus_message; // 无数据时显示的文字

	private ListViewHeaderRefresh listview; // listview控件
	private int year;
	private int month;
	private int date;
	/**
	 * 1 shows accountName at top left and always hides the bottom bar; any other value lets
	 * showflag decide the bottom bar, in both init and jumpToMapView.
	 */
	private int choosetab;
	/**
	 * 2 selects single-day mode, which reads date and hides the month switcher; any other value
	 * means a whole month.
	 */
	private int type;

	private String accountId;
	private String accountName;
	private boolean showflag = false;

	private RelativeLayout rl_punchcardmap_map; // 地图
	private ViewPager punch_viewpager;
	private ZoomControlView mZoomControlView;

	private MapView mMapView;

	/**
	 * Initial map centre set in initMap, used until a load supplies record bounds.
	 */
	private LatLng ll_wuhan = new LatLng(30.581084, 114.316200);

	private LatLng center; // 中心点
	/**
	 * Ground distances from DistanceUtil across the record bounding box, set by setStatus and read
	 * by setZoom together with width and height.
	 */
	private double distanceWidth; // 宽度
	private double distanceHeight; // 高度
	private int width; // 屏幕分辨率宽度
	private int height; // 屏幕分辨率高度

	private BaiduMap mBaiduMap;

	private Bitmap bmp_choose;
	private Bitmap bmp_normal;
	public Marker mMarkerSelect; // 选择的Maker
	private Intent intent = null;
	private Bundle bundle = null;
	/**
	 * Every record from the last OK response, in response order; null until the first one arrives,
	 * and setCurrentItem indexes it.
	 */
	private List<Map<String, Object>> listmap = null;
	/**
	 * Subset of listmap with both coordinates, same order; it feeds the pager, and index i here
	 * matches list_marker index i.
	 */
	private List<Map<String, Object>> listmapForPaper = new ArrayList<Map<String, Object>>();
	/**
	 * One entry per placed marker; each entry's position is an index into listmap, not into
	 * listmapForPaper.
	 */
	private List<Marker_Object> list_marker = new ArrayList<Marker_Object>();
	private List<OverlayOptions> list_text = new ArrayList<OverlayOptions>();
	/**
	 * Text overlays currently on the map, kept so RemoveText can remove exactly what AddText added
	 * from list_text.
	 */
	private List<Text> list_marker_text = new ArrayList<Text>();
	private PunchcardLocusAdapter adapter = null;
	/**
	 * Marker indexes of the highlighted marker and the one before it; both reset to 0 on every
	 * load so pageSelected never uses an index from a longer earlier result.
	 */
	private int nowposition = 0;
	private int oldpostion = 0;

	/**
	 * True while the map view is showing; flipped by every jumpToMapView call.
	 */
	private boolean bStatus = false;

	/**
	 * 0.0 means unset. After initOverlay, top is the smallest latitude, bottom the largest, left
	 * the smallest longitude and right the largest.
	 */
	Double top = 0.0; // 轨迹范围边界
	Double bottom = 0.0; // 轨迹范围边界
	Double left = 0.0; // 轨迹范围边界
	Double right = 0.0; // 轨迹范围边界

	private boolean bIsSetZoom = false; // 判断初次加载地图调整缩放比例

	/**
	 * Set by onMapLoaded and cleared inside setZoom, so the zoom fit runs once per arming.
	 */
	private boolean bIsLoadMap = false; // 地图加载完成
	/**
	 * Stays null until the map loads; getDistanceByTwoPoint returns 0 until then.
	 */
	public Projection mProjection = null; // 投影对象

	protected HttpSend httpSend;
	private SharedPreferences userspf = null;

	private Calendar cal = null;
	private InfoWindow mInfoWindow;
	/**
	 * Marker index last tapped; pageSelected keeps the info window open only when the selected
	 * page equals it.
	 */
	private int curr_position = 0;
	public ViewHolder holder;
	protected MyPageAdapter mypageadapter;
	/**
	 * Whether the text overlays are on the map, so checkText adds or removes them only when the
	 * zoom crosses its threshold.
	 */
	private boolean bIsTextShow = false;
	/**
	 * Both the increment in loadData, run from a Runnable posted to the list view, and the
	 * comparison in handler happen on the main thread.
	 */
	private int loadSeq = 0; // 最近一次请求的序号

	// 处理加载的打卡数据
	Handler handler = new Handler() {
		// Runs on the main thread with the body fetched by loadData. The refresh header is closed
		// first so it stops spinning whatever the outcome. A null body or unparsable JSON only
		// shows the no-data message. A response to an earlier request is ignored.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 != loadSeq) {
				return;
			}
			listview.onHeaderRefreshComplete();
			String r2 = (String) msg.obj;
			System.out.println("r2=" + r2);
			if (r2 != null) {
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(r2);
				if (map != null) {
					// Any code other than OK or FAIL leaves the list, markers and message view as
					// they were; only the refresh header has been closed.
					String code = map.get("code").toString();
					if (code.equals(SystemConstant.RESPONSE_CODE_OK)) {
						String data = map.get("data").toString();
						listmap = JsonAnalyze.getInstance().getByJsonArray(data);
						for (int i = 0; i < listmap.size(); i++) {
							Map<String, Object> mapData = listmap.get(i);
							String locationName = mapData.get("locationName").toString();
							if (locationName == null || locationName.equalsIgnoreCase("null")) {
								locationName = "";
							}

							String signInTime = mapData.get("signinTime").toString();

							// signinTime must be at least 14 characters laid out as year(4)
							// month(2) day(2) hour(2) minute(2) second(2), or substring throws;
							// e.g. characters 8 to 13 "083015" become time "08:30:15".
							String signInTimeYYYY = signInTime.substring(0, 4);
							String signInTimeMM = signInTime.substring(4, 6);
							String signInTimeDD = signInTime.substring(6, 8);
							String signInTimeH = signInTime.substring(8, 10);
							String signInTimeM = signInTime.substring(10, 12);
							String signInTimeS = signInTime.substring(12, 14);
							signInTime = signInTimeH + ":" + signInTimeM + ":" + signInTimeS;

							String signInTimeT = signInTimeYYYY + "-" + signInTimeMM + "-" + signInTimeDD + " " + signInTimeH + ":"
									+ signInTimeM + ":" + signInTimeS;

							// Overwrites each record in place; the pager cards later read
							// locationName and date from these same maps.
							listmap.get(i).put("locationName", locationName);
							listmap.get(i).put("date", signInTimeT);
							listmap.get(i).put("day", signInTimeYYYY + "-" + signInTimeMM + "-" + signInTimeDD);
							listmap.get(i).put("time", signInTime);
						}

						// Reset before initOverlay and pageSelected(0), because pageSelected
						// indexes list_marker with oldpostion and a value from a larger earlier
						// result could be out of range.
						oldpostion = 0;
						nowposition = 0;
						adapter = new PunchcardLocusAdapter(mActivity, listmap);
						listview.setAdapter(adapter);

						if (listmap != null && listmap.size() > 0) {
							text_locus_message.setVisibility(View.GONE);
						} else {
							text_locus_message.setVisibility(View.VISIBLE);
						}

						// Must run before the size check below, since it rebuilds listmapForPaper
						// and list_marker.
						initOverlay(); // 加载地图图标覆盖物

						// With no located record the pager is hidden and the method returns before
						// pageSelected, which would index an empty list_marker.
						if (listmapForPaper.size() > 0) {
							punch_viewpager.setVisibility(View.VISIBLE);
						} else {
							punch_viewpager.setVisibility(View.GONE);
							return;
						}

						// pageSelected(0) is called directly so marker 1 is highlighted and
						// centred even if the pager reports no selection for a page that is
						// already current.
						mypageadapter = new MyPageAdapter();
						punch_viewpager.setAdapter(mypageadapter);
						punch_viewpager.setOnPageChangeListener(new onPageChangeListener());
						punch_viewpager.setCurrentItem(0);
						pageSelected(0);

					} else if (code.equals(SystemConstant.RESPONSE_CODE_FAIL)) {
						// On FAIL only refreshtoken runs; list and map keep their previous
						// contents.
						refreshtoken();
					}

				} else {
					text_locus_message.setVisibility(View.VISIBLE);
				}
			} else {
				text_locus_message.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Needed because records without coordinates get no marker, so marker index and listmap index
	 * drift apart: if only records 0 and 2 are located, list_marker[1].position is 2.
	 */
	public class Marker_Object {
		public Marker marker;
		public int position;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init must finish first: it finds listview, registers this activity as its refresh
		// listener and builds the map that the first response draws on.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.punchcard_locus);
		mActivity = this;
		init();
		listview.onHeaderRefresh();

	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Location display is turned off before the map view is destroyed, matching the enable in
		// initMap.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		super.onDestroy();
	}

	/*
	 * 初始化控件+加载数据
	 */
	private void init() {
		// The launching Intent must carry extras or getExtras returns null and the reads below
		// fail; month is 1-based and date is read only when type is 2.
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		year = bundle.getInt("year");
		month = bundle.getInt("month");
		accountId = bundle.getString("accountId");
		accountName = bundle.getString("accountName");
		type = bundle.getInt("type");
		if (type == 2) {
			date = bundle.getInt("date");
		}
		choosetab = bundle.getInt("choosetab");

		showflag = bundle.getBoolean("showflag");
		bmp_normal = BitmapFactory.decodeResource(getResources(), R.drawable.icon_mark_unselected);
		bmp_choose = BitmapFactory.decodeResource(getResources(), R.drawable.icon_mark_selected);
		cal = Calendar.getInstance();
		// 日期置为1号，避免切换月份时因天数不足跳到下个月
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR, year);
		// Calendar months are 0-based while month is 1-based, so month 3 is stored as
		// Calendar.MONTH 2.
		cal.set(Calendar.MONTH, month - 1);

		ll_punchcard_locus_leftback = (LinearLayout) findViewById(R.id.ll_punchcard_locus_leftback);
		rl_punchcard_locus_date = (RelativeLayout) findViewById(R.id.rl_punchcard_locus_date);
		img_punchcard_locus_dateleft = (ImageView) findViewById(R.id.img_punchcard_locus_dateleft);
		img_punchcard_locus_dateright = (ImageView) findViewById(R.id.img_punchcard_locus_dateright);
		text_punchcard_locus_date = (TextView) findViewById(R.id.text_punchcard_locus_date);
		rl_punchcard_locus_bottom = (RelativeLayout) findViewById(R.id.rl_punchcard_locus_bottom);
		img_punchcard_locus_attendance = (ImageView) findViewById(R.id.img_punchcard_locus_attendance);
		img_punchcard_locus_calendar = (ImageView) findViewById(R.id.img_punchcard_locus_calendar);
		img_punchcard_locus_map = (ImageView) findViewById(R.id.img_punchcard_locus_map);
		text_punchcard_locus_left = (TextView) findViewById(R.id.text_punchcard_locus_left);
		text_punchcard_locus_name = (TextView) findViewById(R.id.text_punchcard_locus_name);

		ll_locus_listview = (LinearLayout) findViewById(R.id.ll_locus_listview);
		text_locus_message = (TextView) findViewById(R.id.text_locus_message);

		listview = (ListViewHeaderRefresh) findViewById(R.id.listview_locus);

		// 增加下拉刷新事件监听器
		listview.setonHeaderRefreshListener(this);

		// The row position goes to setCurrentItem unchanged; that method treats it as one more
		// than the listmap index.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// list中监听
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setCurrentItem(position);
			}
		});

		ll_punchcard_locus_leftback.setOnClickListener(this);
		img_punchcard_locus_dateleft.setOnClickListener(this);
		img_punchcard_locus_dateright.setOnClickListener(this);
		text_punchcard_locus_date.setOnClickListener(this);
		img_punchcard_locus_map.setOnClickListener(this);
		rl_punchcard_locus_bottom.setOnClickListener(this);
		img_punchcard_locus_attendance.setOnClickListener(this);
		img_punchcard_locus_calendar.setOnClickListener(this);

		if (type == 2) {
			// Zero-padded "MM-dd", e.g. month 3 and date 7 give "03-07打卡记录"; the month switcher is
			// hidden because a single day cannot be paged.
			text_punchcard_locus_name.setText(String.format("%02d", month) + "-" + String.format("%02d", date) + "打卡记录");
			rl_punchcard_locus_date.setVisibility(View.GONE);
		} else {
			text_punchcard_locus_name.setText(month + "月打卡记录");
			text_punchcard_locus_date.setText(year + "年" + month + "月");
			rl_punchcard_locus_date.setVisibility(View.VISIBLE);
		}
		if (choosetab == 1) {
			text_punchcard_locus_left.setText(accountName);
			rl_punchcard_locus_bottom.setVisibility(View.GONE);
		} else {
			if (showflag) {
				rl_punchcard_locus_bottom.setVisibility(View.VISIBLE);
			} else {
				rl_punchcard_locus_bottom.setVisibility(View.GONE);
			}
		}

		// An empty adapter lets the list render before the first response arrives.
		adapter = new PunchcardLocusAdapter(mActivity, new ArrayList<Map<String, Object>>());
		listview.setAdapter(adapter);

		initMapView(); // 初始化地图
	}

	/**
	 * Rows whose record has no longitude have no marker and do nothing. Otherwise the view
	 * switches to the map (list clicks only happen while the list shows, so the toggle lands on
	 * the map) and the pager moves to the marker whose position equals the record index.
	 */
	public void setCurrentItem(int position) {
		String longitudePosition = listmap.get(position - 1).get("longitudePosition").toString();
		if (AppUtil.isTrimempty(longitudePosition)) {
			return;
		}

		jumpToMapView();
		for (int i = 0; i < list_marker.size(); i++) {
			if (list_marker.get(i).position == (position - 1)) {
				if (punch_viewpager != null) {
					punch_viewpager.setCurrentItem(i);
					pageSelected(i);
				}
				return;
			}
		}
	}

	/*
	 * 初始化地图显示
	 */
	public void initMapView() {
		initMap();
	}

	/**
	 * Starts at minimum zoom on the default centre and registers three callbacks: map loaded,
	 * marker click and status change, the last driving setZoom and the zoom buttons.
	 */
	public void initMap() {
		punch_viewpager = (ViewPager) findViewById(R.id.punch_viewpager);
		rl_punchcardmap_map = (RelativeLayout) findViewById(R.id.rl_punchcardmap_map);
		mMapView = (MapView) findViewById(R.id.punchcardmapView);
		mZoomControlView = (ZoomControlView) findViewById(R.id.ZoomControlView);
		mZoomControlView.setMapView(mMapView);

		// 得到缩放的最大级别
		mMapView.getMap().getMaxZoomLevel();

		// 得到缩放的最小级别
		float m_minZoomLevel = mMapView.getMap().getMinZoomLevel();

		mBaiduMap = mMapView.getMap();

		mBaiduMap.getMaxZoomLevel();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(m_minZoomLevel));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll_wuhan));

		mBaiduMap.setOnMapLoadedCallback(new onMapLoadedCallback());

		mBaiduMap.setOnMarkerClickListener(new onMarkerClickListener());

		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(null, true, null));

		mBaiduMap.setMyLocationEnabled(true);

		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);

		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
				// setZoom does real work only while bIsLoadMap is set and clears it before moving
				// the camera, so the status change it causes does not fit again.
				setZoom();
				refreshScaleAndZoomControl();
			}
		});

	}

	/**
	 * 刷新缩放控件
	 */
	private void refreshScaleAndZoomControl() {

		// 得到当前的缩放等级
		MapStatus ms = mMapView.getMap().getMapStatus();
		// The control takes whole levels, so a zoom of 15.6 refreshes it as 16.
		int zoom = Math.round(ms.zoom);
		// 刷新缩放控件
		mZoomControlView.refreshZoomButtonStatus(zoom);
	}

	/*
	 * 添加地图上的覆盖物
	 */
	public void initOverlay() {
		// Removes every overlay from the previous load so markers and lines do not pile up across
		// months.
		mBaiduMap.clear();
		list_marker.clear();
		list_text.clear();
		LatLng llstart = null;
		top = 0.0;
		bottom = 0.0;
		left = 0.0;
		right = 0.0;
		// 在地图上添加标注
		int index = 0;
		listmapForPaper.clear();
		for (int i = 0; i < listmap.size(); i++) {
			String longitudePosition = listmap.get(i).get("longitudePosition").toString();
			String latitudePosition = listmap.get(i).get("latitudePosition").toString();
			// A record missing either coordinate stays in the list but gets no marker, pager card
			// or line segment.
			if (AppUtil.isTrimempty(longitudePosition) || AppUtil.isTrimempty(latitudePosition)) {
				continue;
			}

			listmapForPaper.add(listmap.get(i));

			// LatLng takes latitude first; a non-numeric coordinate string makes parseDouble
			// throw.
			LatLng llend = new LatLng(Double.parseDouble(latitudePosition), Double.parseDouble(longitudePosition));

			Bitmap oldBit = ResUtils.drawTextAtBitmap(bmp_normal, (index + 1) + "");
			index++;
			BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(oldBit);
			OverlayOptions oo = new MarkerOptions().position(llend).icon(bd).zIndex(9).draggable(false);
			Marker mMarker = (Marker) (mBaiduMap.addOverlay(oo));
			Marker_Object mo = new Marker_Object();
			mo.marker = mMarker;
			mo.position = i;
			list_marker.add(mo);

			if (llstart != null) {
				List<LatLng> points = new ArrayList<LatLng>();
				points.add(llstart);
				points.add(llend);
				// Each segment joins this point to the previous placed one, so the line follows
				// listmap order and skips unlocated records.
				OverlayOptions ooPolyline = new PolylineOptions().width(5).color(0xAA007DFF).points(points);
				mBaiduMap.addOverlay(ooPolyline);
			}

			llstart = llend;

			// 0 doubles as "unset", so the first located point seeds all four bounds and later
			// points only widen them.
			if (top == 0) {
				top = Double.parseDouble(latitudePosition);
			} else if (top.doubleValue() > Double.parseDouble(latitudePosition)) {
				top = Double.parseDouble(latitudePosition);
			}

			if (bottom == 0) {
				bottom = Double.parseDouble(latitudePosition);
			} else if (bottom.doubleValue() <= Double.parseDouble(latitudePosition)) {
				bottom = Double.parseDouble(latitudePosition);
			}

			if (left == 0) {
				left = Double.parseDouble(longitudePosition);
			} else if (left.doubleValue() > Double.parseDouble(longitudePosition)) {
				left = Double.parseDouble(longitudePosition);
			}

			if (right == 0) {
				right = Double.parseDouble(longitudePosition);
			} else if (right.doubleValue() <= Double.parseDouble(longitudePosition)) {
				right = Double.parseDouble(longitudePosition);
			}
		}
		if (listmapForPaper.size() <= 0) {
			punch_viewpager.setVisibility(View.GONE);
		} else {
			if (!punch_viewpager.isShown()) {
				punch_viewpager.setVisibility(View.VISIBLE);
			}
		}

		// top is still 0 only when no point was placed, in which case the camera is left where it
		// is.
		if (top != 0) {
			setStatus(top, bottom, left, right);
		}
	}

	/**
	 * Re-applies the current zoom unchanged; the resulting status change lets the listener reach
	 * setZoom now that bIsLoadMap is set.
	 */
	private void loadMapComplete() {
		MapStatus ms = mBaiduMap.getMapStatus();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(ms.zoom));
	}

	/**
	 * Measures the box height along its left edge and its width along its top edge, records the
	 * screen size in pixels and centres on the midpoint; e.g. latitudes 30.0 to 30.2 and
	 * longitudes 114.0 to 114.4 give centre (30.1, 114.2).
	 */
	private void setStatus(Double top, Double bottom, Double left, Double right) {
		bIsSetZoom = true;
		// 计算两点之间的距离
		LatLng pt1 = new LatLng(bottom, left);
		LatLng pt2 = new LatLng(top, left);
		distanceHeight = DistanceUtil.getDistance(pt1, pt2);

		LatLng pt3 = new LatLng(top, left);
		LatLng pt4 = new LatLng(top, right);
		distanceWidth = DistanceUtil.getDistance(pt3, pt4);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		center = new LatLng((top + bottom) / 2.0, (left + right) / 2.0);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center));
	}

	/**
	 * Gives the ground distance one screen pixel spans at the centre at the current zoom: project
	 * the centre to screen, step one pixel right, convert back and measure.
	 */
	private Double getDistanceByTwoPoint() {
		Double distance = 0.0;
		if (mProjection != null) {
			Point p = mProjection.toScreenLocation(center);
			LatLng ll = mProjection.fromScreenLocation(new Point(p.x + 1, p.y));
			distance = DistanceUtil.getDistance(ll, center);
		}
		return distance;
	}

	/**
	 * One point, or all points within 0.000001 degrees, zooms to two below maximum. Otherwise w_x
	 * and h_y compare the current per-pixel distance with the per-pixel distance that fits the
	 * box; the smaller is halved until at most 1, and the count minus 2 is added to the minimum
	 * zoom, capped at maximum. E.g. large 100 halves 7 times, so zoom is min + 5; large 1 or less
	 * gives min - 2.
	 */
	private void setZoom() {
		if (bIsLoadMap) {
			if (top == 0) {
				bIsLoadMap = false;
			} else {
				if (listmapForPaper.size() == 1 || (Math.abs(top - bottom) < 0.000001 && Math.abs(left - right) < 0.000001)) {
					// Cleared before moving the camera so the status change this triggers finds
					// the fit already done.
					bIsLoadMap = false;
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(center, mBaiduMap.getMaxZoomLevel() - 2));
				} else {
					Double distance = getDistanceByTwoPoint();
					distance = distance / ResUtils.density;
					MapStatus ms = mBaiduMap.getMapStatus();

					float max = mBaiduMap.getMaxZoomLevel();
					float min = mBaiduMap.getMinZoomLevel();

					double w = distanceWidth / (width * ResUtils.density);
					double h = distanceHeight / (height * ResUtils.density);
					double w_x = Math.ceil(distance / w);
					double h_y = Math.ceil(distance / h);
					int index = 0;
					double large = 0;
					if (w_x < h_y) {
						large = w_x;
					} else {
						large = h_y;
					}

					while (large > 1) {
						large = large / 2;
						index++;
					}
					index = index - 2;

					Log.i("debug", "*****************************\n" + " w = " + w + "\n h = " + h + "\n w_x = " + w_x + "\n h_y = " + h_y + "\n"
							+ " index = " + index + "\n max = " + max + "\n min = " + min + "\n ms.zoom = " + ms.zoom);
					bIsLoadMap = false;

					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(center, ((min + index) < max ? (min + index) : max)));
				}
			}
		}
	}

	/**
	 * Text overlays show only within 2 levels of maximum zoom: with maximum 21, zoom 19.5 shows
	 * them and 18.5 hides them.
	 */
	private void checkText() {
		MapStatus ms = mBaiduMap.getMapStatus();
		float max = mBaiduMap.getMaxZoomLevel();
		if (Math.abs(max - ms.zoom) < 2) {
			if (!bIsTextShow) {
				AddText();
			}
			bIsTextShow = true;
		} else {
			if (bIsTextShow) {
				RemoveText();
			}
			bIsTextShow = false;
		}
	}

	/**
	 * The list is kept after removal; AddText clears it and refills it with new overlays.
	 */
	private void RemoveText() {
		for (Text mark : list_marker_text) {
			mark.remove();
		}
	}

	private void AddText() {
		list_marker_text.clear();
		for (OverlayOptions oo : list_text) {
			Text marker = (Text) (mBaiduMap.addOverlay(oo));
			list_marker_text.add(marker);
		}
	}

	/**
	 * The tapped marker's index in list_marker is also its pager page and listmapForPaper index.
	 * Markers not in the list show no window, and returning true consumes the tap.
	 */
	class onMarkerClickListener implements BaiduMap.OnMarkerClickListener {

		@Override
		public boolean onMarkerClick(Marker marker) {
			Button button = new Button(mActivity);
			button.setBackgroundResource(R.drawable.popup);
			button.setTextSize(14);
			for (int i = 0; i < list_marker.size(); i++) {
				Marker marker1 = list_marker.get(i).marker;
				if (marker1 == marker) {
					// Set before moving the pager, because setCurrentItem can call pageSelected,
					// which hides the info window unless the page equals curr_position.
					curr_position = i;
					punch_viewpager.setCurrentItem(i);
					LatLng ll_position = marker.getPosition();
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll_position);
					mBaiduMap.setMapStatus(u);
					button.setText(listmapForPaper.get(i).get("locationName").toString());
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();
						}
					};
					LatLng ll = marker.getPosition();
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
					break;
				}
			}
			return true;
		}
	}

	class onMapLoadedCallback implements BaiduMap.OnMapLoadedCallback {

		@Override
		public void onMapLoaded() {
			// The projection is captured here because getDistanceByTwoPoint needs it, then the
			// one-time zoom fit is armed.
			mProjection = mBaiduMap.getProjection();
			bIsLoadMap = true;
			loadMapComplete();
		}
	}

	/*
	 * 图片按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_punchcard_locus_leftback: // 返回键
			finish();
			break;
		case R.id.img_punchcard_locus_map:
			jumpToMapView();
			break;
		case R.id.img_punchcard_locus_dateleft: // 按钮点击事件
			// January wraps to December of the previous year, otherwise the month drops by one;
			// the day stays 1 so no month rollover occurs.
			if (cal.get(Calendar.MONTH) == cal.getActualMinimum(Calendar.MONTH)) {
				cal.set(cal.get(Calendar.YEAR) - 1, cal.getActualMaximum(Calendar.MONTH), 1);
			} else {
				cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
			}
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH) + 1;
			text_punchcard_locus_date.setText(year + "年" + month + "月");
			text_punchcard_locus_name.setText(month + "月打卡记录");
			// An empty adapter clears the rows while the new month loads; listmap and the markers
			// keep old data until the response arrives.
			adapter = new PunchcardLocusAdapter(mActivity, new ArrayList<Map<String, Object>>());
			listview.setAdapter(adapter);
			listview.onHeaderRefresh();

			break;
		case R.id.text_punchcard_locus_date:
			popuDateDialog();
			break;
		case R.id.img_punchcard_locus_dateright:
			if (cal.get(Calendar.MONTH) == cal.getActualMaximum(Calendar.MONTH)) {
				cal.set(cal.get(Calendar.YEAR) + 1, cal.getActualMinimum(Calendar.MONTH), 1);
			} else {
				cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
			}
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH) + 1;

			text_punchcard_locus_date.setText(year + "年" + month + "月");
			text_punchcard_locus_name.setText(month + "月打卡记录");
			adapter = new PunchcardLocusAdapter(mActivity, new ArrayList<Map<String, Object>>());
			listview.setAdapter(adapter);
			listview.onHeaderRefresh();
			break;
		case R.id.img_punchcard_locus_calendar: // 日历图片
			// Opens the calendar on the current month, whatever month this screen is showing.
			Calendar cal_curr = Calendar.getInstance();
			intent = new Intent(mActivity, AttenCalActivity.class);
			bundle = new Bundle();
			bundle.putString("accountId", accountId);
			bundle.putString("accountName", accountName);
			bundle.putInt("year", cal_curr.get(Calendar.YEAR));
			bundle.putInt("month", cal_curr.get(Calendar.MONTH) + 1);
			bundle.putInt("choosetab", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.img_punchcard_locus_attendance: // 考勤图片
			intent = new Intent(mActivity, AttendanceActivity.class);
			bundle = new Bundle();
			bundle.putInt("state", 1);
			bundle.putString("accountName", accountName);
			bundle.putInt("choosetab", choosetab);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	/**
	 * The dialog starts at cal's date, but only the chosen year and month are used; cal's day
	 * stays 1 and the picked day is ignored.
	 */
	private void popuDateDialog() {
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				cal.set(Calendar.YEAR, year);
				cal.set(Calendar.MONTH, monthOfYear);
				PunchCardLocusActivity.this.year = year;
				PunchCardLocusActivity.this.month = monthOfYear + 1;
				text_punchcard_locus_date.setText(PunchCardLocusActivity.this.year + "年" + PunchCardLocusActivity.this.month + "月");
				text_punchcard_locus_name.setText(PunchCardLocusActivity.this.month + "月打卡记录");
				adapter = new PunchcardLocusAdapter(mActivity, new ArrayList<Map<String, Object>>());
				listview.setAdapter(adapter);
				listview.onHeaderRefresh();
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/*
	 * 切换地图/列表界面
	 */
	private void jumpToMapView() {
		bStatus = !bStatus;
		if (bStatus) {
			img_punchcard_locus_map.setImageResource(R.drawable.img_list);
			rl_punchcardmap_map.setVisibility(View.VISIBLE);
			ll_locus_listview.setVisibility(View.GONE);
			rl_punchcard_locus_bottom.setVisibility(View.GONE);
			rl_punchcard_locus_date.setVisibility(View.GONE);
			if (type == 2) {
				text_punchcard_locus_name.setText(String.format("%02d", month) + "-" + String.format("%02d", date) + "打卡轨迹");
			} else {
				text_punchcard_locus_name.setText(month + "月打卡轨迹");
			}
		} else {
			img_punchcard_locus_map.setImageResource(R.drawable.img_locus_map);
			rl_punchcardmap_map.setVisibility(View.GONE);
			ll_locus_listview.setVisibility(View.VISIBLE);

			if (choosetab == 1) {
				rl_punchcard_locus_bottom.setVisibility(View.GONE);
			} else {
				if (showflag) {
					rl_punchcard_locus_bottom.setVisibility(View.VISIBLE);
				} else {
					rl_punchcard_locus_bottom.setVisibility(View.GONE);
				}
			}
			if (type == 2) {
				text_punchcard_locus_name.setText(String.format("%02d", month) + "-" + String.format("%02d", date) + "打卡记录");
				rl_punchcard_locus_date.setVisibility(View.GONE);
			} else {
				text_punchcard_locus_name.setText(month + "月打卡记录");
				rl_punchcard_locus_date.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onHeaderRefresh() {
		// postDelayed runs the body on the main thread after 500 ms; when offline the header is
		// closed and a toast shown, leaving the data untouched.
		listview.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AppUtil.isNetworkAvailable(mActivity)) {
					loadData();
				} else {
					listview.onHeaderRefreshComplete();
					AppUtil.showToast(mActivity, "网络连接异常，请先检查网络连接状态");
				}
			}
		}, 500);
	}

	/*
	 * 加载数据
	 */
	private void loadData() {
		// The range strings are yyyyMMddHHmmss: a month request for month 3 sends
		// year+"0301000001" to year+"03"+last day+"235959", and a day request brackets that one
		// day.
		final int seq = ++loadSeq;
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpSend = HttpSend.getInstance(mActivity);
				String strYear = year + "";
				String start = "";
				String end = "";
				if (type == 2) {
					start = strYear + String.format("%02d", month) + String.format("%02d", date) + "000001";
					end = strYear + String.format("%02d", month) + String.format("%02d", date) + "235959";
				} else {
					start = strYear + String.format("%02d", month) + "01" + "000001";
					end = strYear + String.format("%02d", month) + ResUtils.getDaysOfMonth(year, month) + "235959";
				}

				String url = ASCPUtil.getSignInsUrl() + "?begin=" + start + "&end=" + end + "&accountId=" + accountId;
				// 在参数设置好后,发送http请求
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result; // 设置消息内容：httpResult
				// Tags the reply with its request so handler can drop replies to superseded
				// requests.
				msg.arg1 = seq;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Redraws the previous marker with the normal icon and its label, the new one with the
	 * selected icon raised to the top, then centres on it. currentPage must be a valid list_marker
	 * index, and labels use index + 1 to match initOverlay's numbering.
	 */
	public void pageSelected(int currentPage) {
		// 设置前一个marker不置顶;
		oldpostion = nowposition;
		nowposition = currentPage;
		Bitmap oldBit = null;
		oldBit = ResUtils.drawTextAtBitmap(bmp_normal, (oldpostion + 1) + "");
		BitmapDescriptor bmp_old = BitmapDescriptorFactory.fromBitmap(oldBit);
		list_marker.get(oldpostion).marker.setIcon(bmp_old);

		// 设置当前marker置顶
		Bitmap newBit = null;
		newBit = ResUtils.drawTextAtBitmap(bmp_choose, (nowposition + 1) + "");
		BitmapDescriptor bmp_new = BitmapDescriptorFactory.fromBitmap(newBit);
		list_marker.get(nowposition).marker.setIcon(bmp_new);
		list_marker.get(nowposition).marker.setToTop();

		// 地图移动到当前摆放的位置
		LatLng new_punch = list_marker.get(nowposition).marker.getPosition();
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new_punch);
		mBaiduMap.setMapStatus(u);

		// A page change started by a marker tap keeps that marker's info window, since
		// curr_position already equals the page.
		if (currentPage != curr_position) {
			// 设置前一个标注窗不显示
			mBaiduMap.hideInfoWindow();
		}
	}

	class onPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int currentPage) {
			pageSelected(currentPage);
		}
	}

	/**
	 * Builds one card per located record; isViewFromObject compares identity because
	 * instantiateItem returns the inflated view itself.
	 */
	class MyPageAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return listmapForPaper.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			View view = (View) object;
			((ViewPager) container).removeView(view);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The holder field is replaced for each card, so afterwards it refers only to the
			// views of the card built last.
			holder = new ViewHolder();
			View view = LayoutInflater.from(PunchCardLocusActivity.this).inflate(R.layout.punch_paperview, null);
			holder.text_punch_paperview_num = (TextView) view.findViewById(R.id.text_punch_paperview_num);
			holder.text_punch_paperview_localName = (TextView) view.findViewById(R.id.text_punch_paperview_localName);
			holder.text_punch_paperview_time = (TextView) view.findViewById(R.id.text_punch_paperview_time);
			// Shows the card's place among located records, e.g. "2/5" for the second of five.
			holder.text_punch_paperview_num.setText((position + 1) + "/" + listmapForPaper.size());
			holder.text_punch_paperview_localName.setText((position + 1) + "、" + listmapForPaper.get(position).get("locationName").toString());
			holder.text_punch_paperview_time.setText("打卡时间:" + listmapForPaper.get(position).get("date").toString());
			((ViewGroup) container).addView(view);
			return view;
		}
	}

	public final class ViewHolder {
		public TextView text_punch_paperview_num;
		public TextView text_punch_paperview_localName;
		public TextView text_punch_paperview_time;
	}
}
