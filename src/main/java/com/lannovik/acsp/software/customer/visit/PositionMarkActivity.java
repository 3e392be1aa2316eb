/*
 * Lets the user pick a spot on a Baidu map and hands its address and coordinates back to
 * NewCustomerVisitActivity. A LocationClient reports fixes every 5000 ms, and only the first one
 * centres the map and asks the GeoCoder for its address. After the map has loaded, each finished
 * map move reverse-geocodes the screen centre through the map's Projection. Each successful
 * reverse-geocode result fills the address label, latitude and longitude and can reveal the
 * confirm image, which copies those three values to NewCustomerVisitActivity.instance and closes
 * the screen.
 */
package com.lannovik.acsp.software.customer.visit;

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

public class PositionMarkActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_position_mark_back;
	private TextView text_position_mark_localname;
	private ImageView img_position_mark_ok;
	private GifView gf;

	// 百度地图
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private PoiSearch mPoiSearch = null;
	private LocationClient mLocClient = null;
	/**
	 * Kept in a field so onDestroy unregisters the same listener object that initMap registered.
	 */
	private BDLocationListener myListener = new MyLocationListener();
	private BDLocation mylocation = null;
	private GeoCoder mSearch = null;
	private MyLocationData mylocData = null;
	/**
	 * Cleared on the first fix, so later periodic fixes move the location marker without pulling
	 * the map back while the user drags it.
	 */
	private boolean isFristLoc = true;// 是否首次定位
	private LatLng ll_location = null;
	private ZoomControlView zcvZomm;
	/**
	 * Values returned on confirm; both the map-move handler and the reverse-geocode result set
	 * them, and whichever ran last wins; 0.0 until either runs.
	 */
	private double longitude = 0.0;
	private double latitude = 0.0;
	/**
	 * Null until the map has loaded; until then a finished map move does nothing.
	 */
	private Projection mProjection=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.position_mark);

		init();
		initMap();

	}

	@Override
	protected void onDestroy() {
		// Location updates stop before the map is torn down, and mMapView is nulled so a fix still
		// delivered afterwards returns early in MyLocationListener.
		mLocClient.unRegisterLocationListener(myListener);
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mSearch.destroy();
		mPoiSearch.destroy();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	private void init() {
		btn_position_mark_back = (Button) findViewById(R.id.btn_position_mark_back);
		text_position_mark_localname = (TextView) findViewById(R.id.text_position_mark_localname);
		img_position_mark_ok = (ImageView) findViewById(R.id.img_position_mark_ok);
		gf = (GifView) findViewById(R.id.img_position_markeradd);
		gf.setGifImage(R.drawable.icon_mark_adddown);
		btn_position_mark_back.setOnClickListener(this);
		img_position_mark_ok.setOnClickListener(this);
	}

	private void initMap() {
		mPoiSearch = PoiSearch.newInstance();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new onGetGeoCoderResultListener());
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView_position);
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);
		mMapView.removeViewAt(1);
		mBaiduMap = mMapView.getMap();
		// 地图类型 普通地图
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 描点监听
		mBaiduMap
				.setOnMapStatusChangeListener(new onMapStatusChangeListener());
		// Supplies the Projection needed to turn the screen centre into coordinates.
		mBaiduMap
		.setOnMapLoadedCallback(new onMapLoadedCallback());
		// 定位的状态信息
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(null,
				true, null));
		// 打开定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 定位初始化
		mLocClient = new LocationClient(PositionMarkActivity.this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll yields Baidu latitude and longitude, the system the map's LatLng uses, so fixes
		// serve directly as map positions.
		option.setCoorType("bd09ll");// 返回国测局经纬度坐标系 ：gcj02
										// 返回百度墨卡托坐标系 ：bd09
										// 返回百度经纬度坐标系 ：bd09ll
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
		mLocClient.setLocOption(option); // 设置定位参数
		mLocClient.start(); // 调用此方法开始定位
		mLocClient.requestLocation(); // 请求定位
		mLocClient.registerLocationListener(myListener); // 注册监听函数
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_position_mark_back:
			finish();

			break;
		case R.id.img_position_mark_ok:
			final String adress = text_position_mark_localname.getText()
					.toString().trim();
			// A blank address writes nothing and leaves the screen open.
			if (!AppUtil.isTrimempty(adress)) {
				NewCustomerVisitActivity.instance.locationname = adress;
				// Coordinates are passed as strings by concatenation, so 30.5 becomes "30.5".
				NewCustomerVisitActivity.instance.latitudeposition = latitude + "";
				NewCustomerVisitActivity.instance.longitudeposition = longitude + "";
				finish();
			}

			break;
		default:
			break;
		}

	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null)
				return;
			mylocation = location;
			mylocData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(mylocData);
			ll_location = new LatLng(location.getLatitude(),
					location.getLongitude());
			// First fix only: centre the map on it and look up its address to fill the label.
			if (isFristLoc) {
				// 第一次定位更新地图
				isFristLoc = false;
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(ll_location);
				mBaiduMap.setMapStatus(u);
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ll_location));
			}
		}
	}

	class onGetGeoCoderResultListener implements OnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				// 经纬度地址转换错误
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// On a failed lookup the label, coordinates and confirm image keep their previous
			// values.
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				// 经纬度地址转换错误

			} else {
				String address = result.getAddress();
				// Takes the coordinates from the result, replacing the ones the map-move handler
				// stored.
				longitude = result.getLocation().longitude;
				latitude = result.getLocation().latitude;

				if (!AppUtil.isTrimempty(address)) {
					// 0 is View.VISIBLE, so a non-blank address reveals the confirm image; nothing
					// in this class hides it again.
					img_position_mark_ok.setVisibility(0);
				}
				// The label is set even to a blank address, which then makes confirm in onClick do
				// nothing.
				text_position_mark_localname.setText(address);
			}
		}

	}

	@SuppressLint("NewApi")
	class onMapStatusChangeListener implements BaiduMap.OnMapStatusChangeListener {

		@Override
		public void onMapStatusChange(MapStatus mapStatus) {
			LatLng target=mapStatus.target;
			if (ll_location!=null) {
				double latitude =ll_location.latitude;
				double longitude =ll_location.longitude;
				if (latitude==target.latitude) {
					double longitude2 =target.longitude;
				}
			}
		}

		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			// 取屏幕中心点对应的经纬度并反查地址
			if (mProjection == null)
				return;
			// Half of mScreenWidth and mScreenHeight is the screen centre: with 1080 by 1920 that
			// is point (540, 960), which the projection turns into map coordinates.
			LatLng ll_addlocation = mProjection.fromScreenLocation(new Point(
					mScreenWidth/2, mScreenHeight/2));
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(ll_addlocation));
			// Stored at once so confirm has these coordinates before the asynchronous lookup
			// returns; the lookup result then overwrites them.
			longitude = ll_addlocation.longitude;
			latitude = ll_addlocation.latitude;
		}

		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
		}

	}
	class onMapLoadedCallback implements BaiduMap.OnMapLoadedCallback{

		@Override
		public void onMapLoaded() {
			// Captured once; onMapStatusChangeFinish reuses it for every later move.
			mProjection = mBaiduMap.getProjection();
			
		}
		
	}

}
