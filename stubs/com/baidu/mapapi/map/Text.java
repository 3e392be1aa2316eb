// Stand-in for the Baidu map SDK's Text overlay: a text label on the map; only removal is used.
package com.baidu.mapapi.map;

public final class Text extends Overlay {
	Text(OverlayOptions options) {
		super(options);
	}
}
