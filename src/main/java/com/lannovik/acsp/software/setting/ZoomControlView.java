/*
 * A vertical pair of "+" and "-" buttons that zoom the map bound with setMapView one level in or
 * out. After each change it rounds the map's zoom and disables whichever button would go past the
 * map's limits. Until a map is bound, clicks and refreshes do nothing.
 */
package com.lannovik.acsp.software.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;

/**
 * 地图的放大/缩小按钮（竖排“+”“-”）：点一下地图放大或缩小一级，到了最大/最小级别时对应按钮不可点。
 * The screens call refreshZoomButtonStatus with the rounded zoom whenever the map status changes.
 */
public class ZoomControlView extends LinearLayout implements View.OnClickListener {
	private Button btnZoomIn, btnZoomOut;
	private MapView mapView;
	/**
	 * The limits are read once in setMapView, so later changes to the map's zoom range are not
	 * picked up.
	 */
	private float maxZoomLevel, minZoomLevel;

	public ZoomControlView(Context context) {
		super(context);
		init(context);
	}

	public ZoomControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		btnZoomIn = new Button(context);
		btnZoomIn.setText("+");
		btnZoomIn.setGravity(Gravity.CENTER);
		btnZoomIn.setOnClickListener(this);
		btnZoomOut = new Button(context);
		btnZoomOut.setText("-");
		btnZoomOut.setGravity(Gravity.CENTER);
		btnZoomOut.setOnClickListener(this);
		addView(btnZoomIn, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		addView(btnZoomOut, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 绑定要控制的地图，并按它当前的级别刷新按钮
	 */
	public void setMapView(MapView mapView) {
		// The map must be bound before the limits are read from it and before the buttons are
		// first refreshed.
		this.mapView = mapView;
		BaiduMap map = mapView.getMap();
		maxZoomLevel = map.getMaxZoomLevel();
		minZoomLevel = map.getMinZoomLevel();
		// The zoom level is rounded to the nearest whole level. With a maximum of 21, a zoom of
		// 20.6 rounds to 21 and disables "+".
		refreshZoomButtonStatus(Math.round(map.getMapStatus().zoom));
	}

	@Override
	public void onClick(View v) {
		// A click before any map has been bound is ignored.
		if (mapView == null) {
			return;
		}
		BaiduMap map = mapView.getMap();
		if (v == btnZoomIn) {
			map.setMapStatus(MapStatusUpdateFactory.zoomIn());
		} else if (v == btnZoomOut) {
			map.setMapStatus(MapStatusUpdateFactory.zoomOut());
		}
		refreshZoomButtonStatus(Math.round(map.getMapStatus().zoom));
	}

	/**
	 * 按缩放级别刷新按钮：最大级别不能再放大，最小级别不能再缩小
	 */
	public void refreshZoomButtonStatus(int level) {
		if (mapView == null) {
			return;
		}
		// The rounded int is compared with the float limits. A level equal to the maximum disables
		// zoom-in, and a level equal to the minimum disables zoom-out.
		btnZoomIn.setEnabled(level < maxZoomLevel);
		btnZoomOut.setEnabled(level > minZoomLevel);
	}
}
