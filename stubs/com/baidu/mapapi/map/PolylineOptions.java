// Stand-in for the Baidu map SDK's PolylineOptions: width, colour and points of a line overlay.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public final class PolylineOptions extends OverlayOptions {
	int width;
	int color;
	List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Overlay(this);
	}
}
