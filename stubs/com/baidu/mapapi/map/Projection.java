// Stand-in for the Baidu map SDK's Projection: a linear mapping between LatLng and screen Point, centred on the map's target.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	/** The view's centre shows the status target; one pixel spans BaiduMap.degreesPerPixel degrees on both axes. */
	public Point toScreenLocation(LatLng latLng) {
		if (latLng == null) {
			return null;
		}
		MapStatus s = map.getMapStatus();
		double dpp = BaiduMap.degreesPerPixel(s.zoom);
		int x = (int) Math.round(map.viewWidth() / 2.0 + (latLng.longitude - s.target.longitude) / dpp);
		int y = (int) Math.round(map.viewHeight() / 2.0 - (latLng.latitude - s.target.latitude) / dpp);
		return new Point(x, y);
	}

	public LatLng fromScreenLocation(Point point) {
		if (point == null) {
			return null;
		}
		MapStatus s = map.getMapStatus();
		double dpp = BaiduMap.degreesPerPixel(s.zoom);
		double lng = s.target.longitude + (point.x - map.viewWidth() / 2.0) * dpp;
		double lat = s.target.latitude - (point.y - map.viewHeight() / 2.0) * dpp;
		return new LatLng(lat, lng);
	}
}
