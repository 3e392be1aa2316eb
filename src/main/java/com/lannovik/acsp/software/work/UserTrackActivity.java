/*
 * Shows one account's check-in track for a chosen date range on a map. onCreate reads the account
 * from the intent extras, fills the header, sets the range to the current calendar month and calls
 * loadLocus. loadLocus fetches the records on a worker thread and passes the raw response to
 * handler_locus on the main thread. The handler parses it; initOverlay draws numbered markers
 * joined by polylines and fits the view to their bounding box through setStatus and setZoom; a
 * ViewPager gets one page per drawn point. list_marker and listmapForPaper share indexes, so
 * paging, marker taps and pageSelected keep the highlighted marker, the visible page and the map
 * centre in step.
 */
package com.lannovik.acsp.software.work;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.image.ImageHeadLoader;
import com.lannovik.acsp.software.setting.ZoomControlView;
import com.lannovik.acsp.software.util.ASCPUtil;
import com.lannovik.acsp.software.util.AppUtil;
import com.lannovik.acsp.software.util.DateUtil;
import com.lannovik.acsp.software.util.HttpSend;
import com.lannovik.acsp.software.util.JsonAnalyze;
import com.lannovik.acsp.software.util.ResUtils;
import com.lannovik.acsp.software.util.SystemConstant;
import com.lannovik.acsp.software.widgets.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * 用户轨迹页面
 */

public class UserTrackActivity extends BaseActivity implements View.OnClickListener
{
	private Button btn_usertrack_back;
	
	/**
	 * Both fields show the range as yyyy-MM-dd text; the range actually sent to the server is
	 * taken from cal_start and cal_end, not from these fields.
	 */
	private EditText edit_usertrack_satrttime;
	private EditText edit_usertrack_endtime;
	
	private ImageView img_usertrack_datetime;
	
	private ImageView img_track_avatar;
	private FrameLayout fl_track_headpic;
	
	private TextView text_track_name;
	private TextView text_track_department;
	
	private ZoomControlView mZoomControlView;
	private LinearLayout ll_track_switch;
	
	private ViewPager viewpager_track;
	
	public ViewHolder holder;
	
	private Activity mactivity = null;
	
	private HttpSend httpSend = null;
	
	private Intent intent = null;
	private Bundle bundle = null;
	
	private Dialog dialog = null;
	
	private int year;
	private int month;
	
	/**
	 * cal_start and cal_end hold the requested range. init sets them, popuDateDialog overwrites
	 * them, and loadLocus reads them on its worker thread.
	 */
	private Calendar cal_start;
	private Calendar cal_end;
	
	private String time = "";
	
	/**
	 * Holds the raw records from the last successful response. Entries with a blank coordinate
	 * stay here but are left out of listmapForPaper.
	 */
	private List<Map<String, Object>> listmap_locus = new ArrayList<Map<String, Object>>();
	
	/**
	 * list_marker.get(i) is the marker drawn for listmapForPaper.get(i). pageSelected, the pager
	 * and the marker click handler all depend on this index match.
	 */
	private List<Marker> list_marker = new ArrayList<Marker>();
	private List<OverlayOptions> list_text = new ArrayList<OverlayOptions>();
	private List<Map<String, Object>> listmapForPaper = new ArrayList<Map<String, Object>>(); 
	
	/**
	 * Bounding box of the drawn points, where 0.0 means "not set yet". initOverlay resets it, and
	 * setZoom only fits the view when maxlat is non-zero.
	 */
	Double maxlat=0.0;
	Double minlat=0.0;
	Double maxlon=0.0;
	Double minlon=0.0;
	
	private Bitmap bmp_normal;
	private Bitmap bmp_choose;
	
	private LatLng center;
	
	/**
	 * bIsLoadMap arms setZoom for a single run. It is set by setStatus and onMapLoaded and cleared
	 * by the first setZoom that runs.
	 */
	private boolean bIsSetZoom = false;
	private boolean bIsLoadMap = false;
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private InfoWindow mInfoWindow;
	private LatLng ll_wuhan = new LatLng(30.581084, 114.3162);
	public Marker mMarkerSelect;
	public Projection mProjection = null;
	
	/**
	 * nowposition is the selected page; oldpostion is the page whose marker pageSelected must
	 * return to the normal icon.
	 */
	private int nowposition = 0;
	private int oldpostion = 0;
	
	private String accountId = "";
	private String accountName = "";
	private String imgPath = "";
	private String orgName = "";
	
	/**
	 * Index of the marker last tapped; pageSelected compares against it to decide whether to hide
	 * the info window.
	 */
	private int curr_position = 0;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// init must run first because it reads accountId from the extras, and initMapView must run
		// before loadLocus because the response handler draws on mBaiduMap.
		super.onCreate(savedInstanceState);
		//设置内容，获取页面样式
		setContentView(R.layout.user_track);
		
		mactivity  = this;
		//初始化控件
		init();
		//初始化百度地图
		initMapView();
		//获取轨迹信息
		loadLocus(accountId);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// The map view is resumed, paused and destroyed together with the activity.
		mMapView.onResume();
	}
	@Override
	public void onPause()
	{
		super.onPause();
		mMapView.onPause();
	}
	@Override
	public void onDestroy()
	{
		// The map is torn down before super.onDestroy.
		mMapView.onDestroy();
		super.onDestroy();
	}
	private void init()
	{
		// The activity must be started with extras, and accountId is used unchanged in the avatar
		// URL and the track request.
		Bundle bundle = this.getIntent().getExtras();
		accountId = bundle.getString("accountId");
		accountName = bundle.getString("accountName");
		imgPath = bundle.getString("imgPath");
		orgName = bundle.getString("orgName");
		
		btn_usertrack_back = (Button) findViewById(R.id.btn_usertrack_back);
		
		edit_usertrack_satrttime = (EditText) findViewById(R.id.edit_usertrack_satrttime);
		edit_usertrack_endtime = (EditText) findViewById(R.id.edit_usertrack_endtime);
		
		img_usertrack_datetime = (ImageView) findViewById(R.id.img_usertrack_datetime);
		img_track_avatar = (ImageView) findViewById(R.id.img_track_avatar);
		
		fl_track_headpic = (FrameLayout) findViewById(R.id.fl_track_headpic);
		
		text_track_name = (TextView) findViewById(R.id.text_track_name);
		text_track_department = (TextView) findViewById(R.id.text_track_department);
		
		ll_track_switch = (LinearLayout) findViewById(R.id.ll_track_switch);
		
		viewpager_track = (ViewPager) findViewById(R.id.viewpager_track);
		
		btn_usertrack_back.setOnClickListener(this);
		
		img_usertrack_datetime.setOnClickListener(this);
		
		fl_track_headpic.setOnClickListener(this);
		ll_track_switch.setOnClickListener(this);
		
		bmp_normal = BitmapFactory.decodeResource(getResources(), R.drawable.icon_mark_unselected);
		bmp_choose =  BitmapFactory.decodeResource(getResources(), R.drawable.icon_mark_selected);
		
		cal_start = Calendar.getInstance();
		cal_end = Calendar.getInstance();
		
		year = cal_start.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added. The default range runs from day 1 to the
		// day returned by ResUtils.getDaysOfMonth for the current year and month.
		month = cal_start.get(Calendar.MONTH)+1;
		
		time = year+"-"+String.format("%02d", (month))+"-01";
		cal_start.set(Calendar.DATE, 1);
		cal_end.set(Calendar.DATE, ResUtils.getDaysOfMonth(year, month));
		
		edit_usertrack_satrttime.setText(time);
		
		edit_usertrack_endtime.setText(""+year+"-"+String.format("%02d", month)+"-"+ResUtils.getDaysOfMonth(year, month));
		
		text_track_name.setText(AppUtil.setValue(accountName));
		text_track_department.setText(orgName);
		
		// The avatar URL is built from the download address plus the accountId query parameter;
		// imgPath is passed alongside it.
		ImageHeadLoader.getInstance(mactivity).loadHeadPhotoBitmaps(img_track_avatar, (ASCPUtil.getDownloadAvatarUrl()+"?accountId="+accountId ), imgPath, 0);
	}
	
	private void initMapView()
	{
		mMapView = (MapView) findViewById(R.id.mapview_track);
		
		mZoomControlView = (ZoomControlView) findViewById(R.id.zoomview_track);
		mZoomControlView.setMapView(mMapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.getMaxZoomLevel();
		mMapView.getMap().getMaxZoomLevel();
		mMapView.getMap().getMinZoomLevel();
		
		// Only after onMapLoaded can setZoom fit the view, through the bIsLoadMap flag.
		mBaiduMap.setOnMapLoadedCallback(new onMapLoadedCallback());//增加地图加载结束事件 监听器
		mBaiduMap.setOnMarkerClickListener(new onMarkerClickListener());
		//开启定位图层
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(null, true, null));
		mBaiduMap.setMyLocationEnabled(true);
		
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);
		
		// Every status change calls setZoom, which does nothing unless bIsLoadMap is set, and then
		// updates the zoom buttons.
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener()
		{

			@Override
			public void onMapStatusChangeStart(MapStatus arg0)
			{
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0)
			{
			}

			@Override
			public void onMapStatusChange(MapStatus arg0)
			{
				
				setZoom();
				refreshScaleAndZoomControl();
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_usertrack_back:
				//返回按钮
				finish();
				break;
			case R.id.img_usertrack_datetime:
				//日期选择
				popuDateDialog();
				break;
			// Opens the personal page for the same accountId.
			case R.id.fl_track_headpic:
				//查看人员主页
				intent = new Intent(mactivity,UserPersonalActivity.class);
				bundle = new Bundle();
				bundle.putString("accountId", accountId);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.ll_track_switch:
				finish();
				break;
		}
	}
	//日期选择Dialog
	private void popuDateDialog()
	{
		AlertDialog.Builder buidle = new AlertDialog.Builder(mactivity);
		View view = View.inflate(UserTrackActivity.this, R.layout.date_startend_dialog, null);
		final DatePicker datestartPicker = (DatePicker) view.findViewById(R.id.date_start_picker);
		final DatePicker dateendPicker = (DatePicker) view.findViewById(R.id.date_end_picker);
		buidle.setView(view);
		buidle.setTitle("选择开始开始日期和结束日期");
		// DatePicker months are zero-based like Calendar.MONTH, so the stored calendars are passed
		// in unchanged.
		datestartPicker.init(cal_start.get(Calendar.YEAR), cal_start.get(Calendar.MONTH), cal_start.get(Calendar.DAY_OF_MONTH), null);
		dateendPicker.init(cal_end.get(Calendar.YEAR), cal_end.get(Calendar.MONTH), cal_end.get(Calendar.DAY_OF_MONTH), null);
		buidle.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				// Builds a 14-digit yyyyMMddHHmmss number, so a numeric comparison orders the two
				// dates. For example, a start day one day after the end day compares larger even
				// though the end carries 235959.
				long startTime = Long.parseLong(""+datestartPicker.getYear()+String.format("%02d", (datestartPicker.getMonth()+1))+String.format("%02d", datestartPicker.getDayOfMonth())+"000001");
				
				long endTime = Long.parseLong(""+dateendPicker.getYear()+String.format("%02d", (dateendPicker.getMonth()+1))+String.format("%02d", dateendPicker.getDayOfMonth())+"235959");
				
				// An invalid range only shows a toast; the calendars and text fields keep their
				// old values and nothing is reloaded.
				if(startTime > endTime)
				{
					AppUtil.showToast(mactivity, "开始时间不能大于结束时间");
				}else
				{
					String date_start = String.format("%04d-%02d-%02d", datestartPicker.getYear(),(datestartPicker.getMonth() + 1),datestartPicker.getDayOfMonth());
					String date_end = String.format("%04d-%02d-%02d", dateendPicker.getYear(),(dateendPicker.getMonth() + 1),dateendPicker.getDayOfMonth());
					
					edit_usertrack_satrttime.setText(date_start);
					// The calendars are updated before loadLocus, because loadLocus builds its
					// query from them rather than from the pickers.
					cal_start.set(Calendar.YEAR, datestartPicker.getYear());
					cal_start.set(Calendar.MONTH, datestartPicker.getMonth());
					cal_start.set(Calendar.DATE, datestartPicker.getDayOfMonth());
					
					edit_usertrack_endtime.setText(date_end);
					cal_end.set(Calendar.YEAR, dateendPicker.getYear());
					cal_end.set(Calendar.MONTH, dateendPicker.getMonth());
					cal_end.set(Calendar.DATE, dateendPicker.getDayOfMonth());
					//获取轨迹信息
					loadLocus(accountId);
				}
			}
		});
		buidle.setNegativeButton("取消", null);
		
		buidle.create().show();
	}
	
	//获取轨迹信息：accountId
	private void loadLocus(final String accountId)
	{
		// The progress dialog is stored in a field so the handler can dismiss it. A second load
		// before the first returns replaces the reference.
		dialog = CustomProgressDialog.createDialog(mactivity, "正在加载地图...");
		dialog.show();
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// The network call runs off the main thread; the result goes back through
				// handler_locus, which is created on the main thread with the activity.
				httpSend = HttpSend.getInstance(mactivity);
				// Same 14-digit format as the dialog check. The start covers the first day from
				// 000001 and the end covers the last day up to 235959.
				String start = cal_start.get(Calendar.YEAR)+String.format("%02d", (cal_start.get(Calendar.MONTH)+1))+String.format("%02d", cal_start.get(Calendar.DAY_OF_MONTH))+"000001";
				String end = cal_end.get(Calendar.YEAR)+String.format("%02d", (cal_end.get(Calendar.MONTH)+1))+String.format("%02d", cal_end.get(Calendar.DAY_OF_MONTH))+"235959";
				//拼写URL
				String url = ASCPUtil.getSignInsUrl()+"?begin="+start+"&end="+end+"&accountId="+accountId;
				
				// The raw response, possibly null, is passed as msg.obj; the handler does nothing
				// when it is null.
				String result = httpSend.sendGetData(url);
				Message msg = new Message();
				msg.obj = result;
				handler_locus.sendMessage(msg);
			}
			
		}).start();
	}
	//轨迹信息消息回传Handler
	Handler handler_locus = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The dialog is dismissed before the result is checked, so a failed or empty response
			// still clears it.
			if(dialog != null)
			{
				dialog.dismiss();
				dialog = null;
			}
			String result = (String) msg.obj;
			if(result != null)
			{
				Map<String, Object> map = JsonAnalyze.getInstance().getbyJsonObject(result);
				if(map != null)
				{
					String code = map.get("code").toString();
					if(code.equals(SystemConstant.RESPONSE_CODE_OK))
					{
						String data = map.get("data").toString();
						// Replaces the previous track; the marker and page lists are rebuilt from
						// it in initOverlay.
						listmap_locus = JsonAnalyze.getInstance().getByJsonArray(data);
						if(listmap_locus != null)
						{
							// Positions are reset before redrawing, so the later pageSelected(0)
							// clears marker 0 and then selects it, instead of using an index from
							// the old track.
							oldpostion = 0;
							nowposition = 0;
							//初始化Marker
							initOverlay();
							// When no record has coordinates, nothing is drawn and the pager is
							// hidden, so pageSelected is never reached with an empty marker list.
							if(listmapForPaper.size() <= 0)
							{
								viewpager_track.setVisibility(View.GONE);
								
							}else
							{
								viewpager_track.setVisibility(View.VISIBLE);
								
								MyPageAdapter mypageadapter = new MyPageAdapter(); 
								viewpager_track.setAdapter(mypageadapter);
								// Page swipes call pageSelected through onPageSelected.
								viewpager_track.setOnPageChangeListener(new onPageChangeListener());
								viewpager_track.setCurrentItem(0);
								//改编页面状态，Market状态
								pageSelected(0);
							}
							
						}
					}else if(code.equals(SystemConstant.RESPONSE_CODE_FAIL))
					{
						//重新刷新Token获取
						refreshtoken();
					}
				}
			}
		}
	};
	
	
	/** 
	* 刷新比例尺和级别图 
	*/ 
	private void refreshScaleAndZoomControl() 
	{ 
		// The float zoom is rounded to the nearest whole level for the zoom control.
		MapStatus ms = mMapView.getMap().getMapStatus(); 
		int zoom = Math.round(ms.zoom); 
		mZoomControlView.refreshZoomButtonStatus(zoom); 
	}
	
	/**   
	 * 从本地列表中，读取出当前页面所需的打卡点marker，并加载到百度地图MapView中 
	 */ 
	public void initOverlay() 
	{ 
		// Removes the old markers, polylines and info window before the new track is drawn.
		mBaiduMap.clear();
		list_marker.clear();
		list_text.clear();

		LatLng llstart = null;
		maxlat = 0.0;
		minlat = 0.0;
		maxlon = 0.0;
		minlon = 0.0;
		
		int index = 0;
		listmapForPaper.clear();
		for (int i = 0; i < listmap_locus.size(); i++) 
		{ 
			String longitudePosition = listmap_locus.get(i).get("longitudePosition").toString();
			String latitudePosition = listmap_locus.get(i).get("latitudePosition").toString();
			
			// Records with a blank coordinate are skipped; index counts only drawn points, so
			// marker labels run 1..n to match the pager's page numbers.
			if(AppUtil.isTrimempty(longitudePosition) || AppUtil.isTrimempty(latitudePosition))
			{
				continue;
			}
			//地图上显示点，只能是经纬度不为空。
			listmapForPaper.add(listmap_locus.get(i));
			
			Bitmap bitmap = null;
			
			if(i == 0)
			{
				bitmap = bmp_choose;
			}else
			{
				bitmap = bmp_normal;
			}
			// LatLng takes latitude first; the strings must parse as doubles or parseDouble
			// throws.
			LatLng llend = new LatLng(Double.parseDouble(latitudePosition), Double.parseDouble(longitudePosition));
			
			Bitmap oldBit = ResUtils.drawTextAtBitmap(bitmap, ""+(index+1));
			index++;
			BitmapDescriptor bd =  BitmapDescriptorFactory.fromBitmap(oldBit);
			// 构建MarkerOption，用于在地图上添加Marker 
			OverlayOptions oo = new MarkerOptions().position(llend).icon(bd).zIndex(9).draggable(false);
			// 在地图上添加Marker，并显示 
			Marker mMarker = (Marker) (mBaiduMap.addOverlay(oo)); 
			list_marker.add(mMarker);
			
			// Each drawn point after the first is joined to the previous drawn point, skipping
			// records with blank coordinates.
			if(llstart != null)
			{
				List<LatLng> points = new ArrayList<LatLng>();
				points.add(llstart);
				points.add(llend);
				OverlayOptions ooPolyline = new PolylineOptions().width(5).color(0xAA007DFF).points(points);
				mBaiduMap.addOverlay(ooPolyline);
			}
			llstart = llend;
			
			// Running min and max, with 0.0 as the empty marker, fold the point into the bounding
			// box.
			if(maxlat == 0.0)
			{
				maxlat = Double.parseDouble(latitudePosition);
			}else
			{
				if(maxlat < Double.parseDouble(latitudePosition))
				{
					maxlat = Double.parseDouble(latitudePosition);
				}
			}
			if(minlat == 0.0)
			{
				minlat = Double.parseDouble(latitudePosition);
			}else
			{
				if(minlat > Double.parseDouble(latitudePosition))
				{
					minlat = Double.parseDouble(latitudePosition);
				}
			}
			
			if(maxlon == 0.0)
			{
				maxlon = Double.parseDouble(longitudePosition);
			}else
			{
				if(maxlon < Double.parseDouble(longitudePosition))
				{
					maxlon = Double.parseDouble(longitudePosition);
				}
			}
			
			if(minlon == 0.0)
			{
				minlon = Double.parseDouble(longitudePosition);
			}else
			{
				if(minlon > Double.parseDouble(longitudePosition))
				{
					minlon = Double.parseDouble(longitudePosition);
				}
			}
		}
		// Only fits the view when at least one point set maxlat.
		if(maxlat != 0.0)
		{
			setStatus(maxlat, minlat, maxlon, minlon);
		}
		
	} 
	
	/** 
	* 百度地图加载完成时的回调 
	*/ 
	private void loadMapComplete() 
	{
		//末次级别平滑过渡至最后一次级别
		MapStatus ms = mBaiduMap.getMapStatus(); 
		// Re-applies the current zoom level once the map has loaded.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(ms.zoom)); 
	} 
	
	/**   
	 * 设置地图中心点坐标和缩放级别 
	 *   
	 * @param maxlat    打卡点的最大纬度值 
	 * @param minlat    打卡点的最小纬度值 
	 * @param maxlon    打卡点的最大经度值 
	 * @param minlon    打卡点的最小经度值 
	 */ 
	private void setStatus(Double maxlat, Double minlat, Double maxlon, Double minlon) 
	{
		bIsSetZoom = true;
		// Centre is the midpoint of the box; for latitudes 30.0 and 30.2 the centre latitude is
		// 30.1.
		center = new LatLng((maxlat + minlat) / 2, (maxlon + minlon) / 2); 
		// 设定中心点 
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(center)); 
		// Arms setZoom, which is called right away here and also on later status changes until it
		// runs once.
		bIsLoadMap = true;
		setZoom();
		refreshScaleAndZoomControl();
	} 
	private void setZoom()
	{
		if(bIsLoadMap)
		{
			if(maxlat != 0.0)
			{
				bIsLoadMap = false;
				// A single point has no span to fit, so it is shown two levels below the maximum
				// zoom.
				if(listmapForPaper.size() == 1)
				{
					bIsLoadMap = false;
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(center, mBaiduMap.getMaxZoomLevel()-2)); 
				}else
				{
					bIsLoadMap = false;
					//距离阈值（米）：第一个小于两点距离的下标i对应缩放级别i+4
					int[] zoomLevel = new int[17];
					zoomLevel[0] = 2000000;
					zoomLevel[1] = 1000000;
					zoomLevel[2] = 500000;
					
					zoomLevel[3] = 200000;
					zoomLevel[4] = 100000;
					zoomLevel[5] = 50000;
					
					zoomLevel[6] = 25000;
					zoomLevel[7] = 20000;
					zoomLevel[8] = 10000;
					
					zoomLevel[9] = 5000;
					zoomLevel[10] = 2000;
					zoomLevel[11] = 1000;
					
					zoomLevel[12] = 500;
					zoomLevel[13] = 100;
					zoomLevel[14] = 50;
					
					zoomLevel[15] = 20;
					
					//计算最大最小点距离
					int jl = (int) DistanceUtil.getDistance(new LatLng(maxlat, maxlon), new LatLng(minlat, minlon));
					
					int i = 0;
					// Finds the first threshold smaller than the distance. For 3000 m that is 2000
					// at index 10, giving zoom 14; for 30 m it is 20 at index 15, giving 19.
					for(;i<17;i++)
					{
						if(zoomLevel[i] < jl)
						{
							break;
						}
					}
					float zoom = i+4;
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(center, zoom);
					mBaiduMap.setMapStatus(u); 
				}
			}else
			{
				// With no points, the flag is cleared so later status changes do not try to fit an
				// empty box.
				bIsLoadMap = false;
			}
		}
	}
	
	//Marker背景样式改变
	public void pageSelected(int currentPage) 
	{
		// 记录前一个页面和当前页面的位置 
		oldpostion = nowposition; 
		nowposition = currentPage; 
		// 将前一个页面的选中样式关闭 
		Bitmap oldBit = ResUtils.drawTextAtBitmap(bmp_normal, String.valueOf(oldpostion+1));
		BitmapDescriptor bmp_old = BitmapDescriptorFactory.fromBitmap(oldBit);
		list_marker.get(oldpostion).setIcon(bmp_old);
		
		Bitmap newBit = ResUtils.drawTextAtBitmap(bmp_choose, String.valueOf(nowposition+1));
		BitmapDescriptor bmp_new = BitmapDescriptorFactory.fromBitmap(newBit);
		list_marker.get(nowposition).setIcon(bmp_new);
		//设置选中的Marker置于最上层
		list_marker.get(nowposition).setToTop();
		//获取当前Marker的经纬度标识
		LatLng new_punch = list_marker.get(nowposition).getPosition();
		//更改当前地图状态：经纬度
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new_punch);
		//改变地图中心位
		mBaiduMap.setMapStatus(u);
		mBaiduMap.getMapStatus();
		// Any page other than the last tapped marker's hides the info window, so the popup does
		// not stay over a marker that is no longer selected.
		if(currentPage != curr_position)
		{
			mBaiduMap.hideInfoWindow();
		}
	} 
	/**
	 * One page per drawn point, built from listmapForPaper, so page i describes marker i.
	 */
	class MyPageAdapter extends PagerAdapter 
	{
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}
		
		@Override
		public int getCount()
		{
			// Reads the live list, so the count follows the latest initOverlay.
			return listmapForPaper.size();
		}
		
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			View view = (View) object;
			((ViewPager) container).removeView(view); 
		}
		//当前Item页面 
		@Override 
		public Object instantiateItem(View container, int position) 
		{
			// A new holder is built per page, and the holder field keeps only the most recent one.
			holder = new ViewHolder();
			View view = LayoutInflater.from(mactivity).inflate(R.layout.punch_paperview, null);
			
			holder.text_punch_paperview_num = (TextView) view.findViewById(R.id.text_punch_paperview_num);
			holder.text_punch_paperview_localName = (TextView) view.findViewById(R.id.text_punch_paperview_localName);
			holder.text_punch_paperview_time = (TextView) view.findViewById(R.id.text_punch_paperview_time);
			
			// Shows the 1-based number, the "、" separator and the locationName; a record without
			// locationName would throw here.
			holder.text_punch_paperview_localName.setText((position+1)+"、"+listmapForPaper.get(position).get("locationName").toString());
			
			holder.text_punch_paperview_num.setText((position+1)+"/"+listmapForPaper.size());
			
			// The date value is passed as a string to DateUtil.getDateTime for display.
			holder.text_punch_paperview_time.setText("打卡时间:"+DateUtil.getDateTime((listmapForPaper.get(position).get("date").toString())));
			
			((ViewGroup) container).addView(view);
			return view;
		}
	}
	/**
	 * Holds the three text views of one pager page.
	 */
	public final class ViewHolder
	{
		public TextView text_punch_paperview_num;
		public TextView text_punch_paperview_localName;
		public TextView text_punch_paperview_time;
	}
	
	//增加地图加载完成事件回调监听器实现类：用于地图Maker生成后，针对地图状态调整
	class onMapLoadedCallback implements BaiduMap.OnMapLoadedCallback
	{
		@Override
		public void onMapLoaded()
		{
			// Stores the projection, arms setZoom and re-applies the current zoom once the map has
			// finished loading.
			mProjection = mBaiduMap.getProjection();
			bIsLoadMap = true;
			//百度地图加载事件回调
			loadMapComplete();
		}
	}
	//增加MarkerClick监听器
	class onMarkerClickListener implements BaiduMap.OnMarkerClickListener
	{
		@Override
		public boolean onMarkerClick(Marker marker)
		{
			// A plain Button is used as the popup view; fromView turns it into a bitmap for the
			// info window.
			final Button button = new Button(mactivity);
			button.setBackgroundResource(R.drawable.popup);
			button.setTextSize(14);
			int i=0;
			// Markers are matched by reference to find the index shared with the pager and
			// listmapForPaper.
			for(i=0;i<list_marker.size();i++)
			{
				Marker mark_temp = list_marker.get(i);
				if(mark_temp == marker)
				{
					// curr_position is stored before setCurrentItem, because a page change calls
					// pageSelected, which uses it to decide whether to hide the info window.
					curr_position = i;
					viewpager_track.setCurrentItem(i);
					
					LatLng ll_position = marker.getPosition();
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll_position);
					mBaiduMap.setMapStatus(u);
					
					// The popup text is the point's locationName from the same index.
					button.setText(listmapForPaper.get(i).get("locationName").toString());

					// 创建InfoWindow的点击事件监听者
					BaiduMap.OnMarkerClickListener unused = null;
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener()
					{
						@Override
						public void onInfoWindowClick()
						{
							// Tapping the popup closes it.
							mBaiduMap.hideInfoWindow();
						}
					};
					LatLng ll = marker.getPosition();
					// The info window is placed at the marker position with a y offset of -47.
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener); 
					mBaiduMap.showInfoWindow(mInfoWindow);
					break;
				}
			}
			// Returning true marks the tap as handled by this listener.
			return true;
		}
	}
	//增加ViewPager滑动时间回调接口
	class onPageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int arg0)
		{
			
			
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}
		
		@Override
		public void onPageSelected(int currentPage)
		{
			// Every selected page, whether swiped or set from a marker tap, goes through
			// pageSelected.
			pageSelected(currentPage); 
		}
	}
	
}
