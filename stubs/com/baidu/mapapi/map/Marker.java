// Stand-in for the Baidu map SDK's Marker: a point overlay with an icon; BaiduMap hit-tests taps against it.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	private LatLng position;
	private BitmapDescriptor icon;
	final int zIndex;

	Marker(MarkerOptions options) {
		super(options);
		this.position = options.position;
		this.icon = options.icon;
		this.zIndex = options.zIndex;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	BitmapDescriptor getIcon() {
		return icon;
	}

	/** Puts this marker above the others of its z-index, so it gets taps first. */
	public void setToTop() {
		if (map != null) {
			map.moveToTop(this);
		}
	}
}
