/*
 * Lets the user pick a customer's address on a Baidu map and hands it back to CustomerAddActivity.
 * Location fixes arrive every 5 s. The first fix centres the map and is reverse-geocoded, and each
 * later pan is reverse-geocoded at the screen centre once the loaded map has supplied its
 * projection. A geocode result fills the address text, shows the confirm button when the address
 * is not blank, and writes latitude and longitude. The pan handler also writes those coordinates,
 * so confirm returns whichever was set last.
 */
package com.lannovik.acsp.software.customer.manage;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lannovik.acsp.software.R;
import com.lannovik.acsp.software.activity.BaseActivity;
import com.lannovik.acsp.software.setting.ZoomControlView;
import com.lannovik.acsp.software.util.AppUtil;

public class CustomerMarkActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_customer_mark_back;
	private TextView text_customer_mark_localname;
	private ImageView img_customer_mark_ok;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private PoiSearch mPoiSearch = null;
	private LocationClient mLocClient = null;
	private BDLocationListener myListener = new MyLocationListener();
	private BDLocation mylocation = null;
	private GeoCoder mSearch = null;
	private MyLocationData mylocData = null;
	/**
	 * Cleared on the first fix, so later fixes only move the location dot and never pull the map
	 * back.
	 */
	private boolean isFristLoc = true;
	private LatLng ll_location = null;
	private GifView gf;
	private ZoomControlView zcvZomm;
	/**
	 * Sent to CustomerAddActivity on confirm. They stay 0 until a pan or a reverse-geocode result
	 * sets them.
	 */
	private double longitude = 0;
	private double latitude = 0;
	/**
	 * Null until onMapLoaded runs; pans made before then are not geocoded.
	 */
	private Projection mProjection = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_mark);
		init();
		initMap();
	}

	private void init() {
		btn_customer_mark_back = (Button) findViewById(R.id.btn_customer_mark_back);
		text_customer_mark_localname = (TextView) findViewById(R.id.text_customer_mark_localname);
		img_customer_mark_ok = (ImageView) findViewById(R.id.img_customer_mark_ok);
		gf = (GifView) findViewById(R.id.img_customer_markeradd);
		gf.setGifImage(R.drawable.icon_mark_adddown);
		btn_customer_mark_back.setOnClickListener(this);
		img_customer_mark_ok.setOnClickListener(this);
	}

	private void initMap() {
		mPoiSearch = PoiSearch.newInstance();

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new onGetGeoCoderResultListener());

		// 初始化地图
		mMapView = (MapView) findViewById(R.id.bmapView_customer);
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);
		mMapView.removeViewAt(1);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setOnMapStatusChangeListener(new onMapStatusChangeListener());
		mBaiduMap.setOnMapLoadedCallback(new onMapLoadedCallback());

		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(null,
						true, null));
		mBaiduMap.setMyLocationEnabled(true);

		// 1.创建LocationClient（定位服务客户端）的对象 2.配置定位SDK参数
		// 3.设置定位结果监听，当获取到位置信息的时候， 就会回调这个定位结果的监听
		// 4.开启定位 5.当获取到位置的时候，就会回调在第三步设置的定位监听

		mLocClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开GPS
		option.setCoorType("bd09ll");// 设置坐标类型
		// Every fix, not only the first, reaches MyLocationListener.
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		mLocClient.setLocOption(option);
		mLocClient.start();
		mLocClient.requestLocation();
		mLocClient.registerLocationListener(myListener);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_customer_mark_back:
			finish();
			break;
		case R.id.img_customer_mark_ok:
			String address = text_customer_mark_localname.getText().toString()
					.trim();
			// A blank address, as before any geocode result, makes the button do nothing.
			// CustomerAddActivity.instance must be set. The coordinates are passed as strings, so
			// 39.9 becomes "39.9".
			if (!AppUtil.isTrimempty(address)) {
				CustomerAddActivity.instance.locationname = address;
				CustomerAddActivity.instance.latitudeposition = latitude + "";
				CustomerAddActivity.instance.longitudeposition = longitude + "";
				finish();
			}
			break;
		}
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			mylocation = location;
			// Direction is fixed at 100 rather than taken from the fix; accuracy uses the fix's
			// radius.
			mylocData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(mylocData);
			ll_location = new LatLng(location.getLatitude(),
					location.getLongitude());
			// Only the first fix recentres the map and starts a reverse geocode of that point.
			if (ll_location != null && isFristLoc) {
				isFristLoc = false;
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(ll_location);
				mBaiduMap.setMapStatus(u);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ll_location));
			}
		}

	}

	/**
	 * 根据地理位置反查信息
	 * 
	 */
	class onGetGeoCoderResultListener implements OnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result != null
					&& result.error != SearchResult.ERRORNO.NO_ERROR) {
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// On success the coordinates are overwritten with the result's location. The text is
			// set even when the address is blank, but the button is only ever shown, never hidden.
			// A later blank address therefore leaves it visible, and the click guard then ignores
			// it.
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				String local_name = result.getAddress();
				longitude = result.getLocation().longitude;
				latitude = result.getLocation().latitude;
				if (!AppUtil.isTrimempty(local_name)) {
					img_customer_mark_ok.setVisibility(View.VISIBLE);
				}
				text_customer_mark_localname.setText(local_name);
			}
		}

	}

	@SuppressLint("NewApi")
	class onMapStatusChangeListener implements BaiduMap.OnMapStatusChangeListener {

		@Override
		public void onMapStatusChange(MapStatus mapStatus) {
			
		}

		@SuppressLint("NewApi")
		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {

			if (mProjection == null)
				return;
			// Converts the pixel at half the screen width and half the screen height to a map
			// coordinate, e.g. (540, 960) on a 1080x1920 screen. mScreenWidth and mScreenHeight
			// come from BaseActivity.
			LatLng ll_addlocation = mProjection.fromScreenLocation(new Point(
					mScreenWidth / 2, mScreenHeight / 2));
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(ll_addlocation));
			// Set right away, then overwritten when the reverse-geocode result for this point
			// arrives.
			longitude = ll_addlocation.longitude;
			latitude = ll_addlocation.latitude;
		}

		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
		}

	}

	/**
	 * 地图加载监听
	 * 
	 */
	class onMapLoadedCallback implements BaiduMap.OnMapLoadedCallback {

		@Override
		public void onMapLoaded() {
			mProjection = mBaiduMap.getProjection();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Exceptions are swallowed so a map view failure does not stop the lifecycle call.
		try {
			mMapView.onPause();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mMapView.onResume();
		} catch (Exception e) {

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the client first ends location callbacks before the map is destroyed. An
		// exception at any step silently skips the steps after it.
		try {
			// 当不需要定位图层时关闭定位图层
			mLocClient.stop();
			mBaiduMap.setMyLocationEnabled(false);
			mMapView.onDestroy();
			mSearch.destroy();
			mPoiSearch.destroy();
		} catch (Exception e) {

		}
	}
}
