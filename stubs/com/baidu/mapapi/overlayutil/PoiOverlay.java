// Stand-in for the Baidu map SDK's PoiOverlay helper: puts a PoiResult's places on a BaiduMap as markers and maps marker taps to onPoiClick.
package com.baidu.mapapi.overlayutil;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Bitmap;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.utils.DistanceUtil;

public class PoiOverlay implements BaiduMap.OnMarkerClickListener {
	/** Metres one pixel spans at zoom 0 at the equator; halves with every zoom level. */
	private static final double METRES_PER_PIXEL_ZOOM0 = 156543.0;

	private final BaiduMap baiduMap;
	private PoiResult poiResult;
	/** markers.get(i) shows poiResult.getAllPoi().get(i); null where a place has no location. */
	private final List<Marker> markers = new ArrayList<Marker>();

	public PoiOverlay(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	public void setData(PoiResult result) {
		this.poiResult = result;
	}

	public PoiResult getPoiResult() {
		return poiResult;
	}

	public void addToMap() {
		removeFromMap();
		if (poiResult == null) {
			return;
		}
		Bitmap icon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		icon.eraseColor(0xFFE53935);
		for (PoiInfo poi : poiResult.getAllPoi()) {
			if (poi.location == null) {
				markers.add(null);
				continue;
			}
			markers.add((Marker) baiduMap.addOverlay(new MarkerOptions().position(poi.location)
					.icon(BitmapDescriptorFactory.fromBitmap(icon)).zIndex(10)));
		}
	}

	public void removeFromMap() {
		for (Marker m : markers) {
			if (m != null) {
				m.remove();
			}
		}
		markers.clear();
	}

	/** Centres the map on the places and picks the largest zoom at which their extent fits a 500-pixel window. */
	public void zoomToSpan() {
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		int count = 0;
		for (Marker m : markers) {
			if (m == null) {
				continue;
			}
			LatLng p = m.getPosition();
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
			count++;
		}
		if (count == 0) {
			return;
		}
		LatLng centre = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
		double span = DistanceUtil.getDistance(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
		float zoom = baiduMap.getMaxZoomLevel();
		while (zoom > baiduMap.getMinZoomLevel() && span > 500 * METRES_PER_PIXEL_ZOOM0 / Math.pow(2, zoom)) {
			zoom--;
		}
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(centre, zoom));
	}

	/** Called with the index in getPoiResult().getAllPoi() of a tapped place. */
	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		int index = markers.indexOf(marker);
		if (index < 0) {
			return false;
		}
		return onPoiClick(index);
	}
}
