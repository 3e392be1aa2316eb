// Stand-in for the Baidu map SDK's Overlay: something added to a BaiduMap, holding its options until removed.
package com.baidu.mapapi.map;

public class Overlay {
	final OverlayOptions options;
	BaiduMap map;

	Overlay(OverlayOptions options) {
		this.options = options;
	}

	/** Takes the overlay off its map; a second call does nothing. */
	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
			map = null;
		}
	}
}
