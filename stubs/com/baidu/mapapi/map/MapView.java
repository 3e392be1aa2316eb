// Stand-in for the Baidu map SDK's MapView (a renderer): draws nothing, holds a BaiduMap and turns drags into pans and taps into clicks.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map;
	/** Empty placeholders in the order surface, logo, zoom controls, scale bar. */
	private View zoomControls;
	private View scaleControl;
	private boolean paused;
	private int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	public MapView(Context context) {
		super(context);
		map = new BaiduMap(this);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		addView(new View(context));
		addView(new View(context));
		zoomControls = new View(context);
		addView(zoomControls);
		scaleControl = new View(context);
		addView(scaleControl);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * The zoom control here is an empty view, so this only toggles its visibility; the Baidu SDK
	 * shows working zoom buttons.
	 */
	public void showZoomControls(boolean show) {
		zoomControls.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showScaleControl(boolean show) {
		scaleControl.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** While paused the map takes no gestures. */
	public void onResume() {
		paused = false;
	}

	public void onPause() {
		paused = true;
	}

	public void onDestroy() {
		paused = true;
		map.destroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (paused || !isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		// Only one-finger drags and taps are handled; pinches and double taps do not zoom as they
		// do in the Baidu SDK.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
				dragging = true;
				map.panStart();
			}
			if (dragging) {
				map.panBy(x - lastX, y - lastY);
			}
			lastX = x;
			lastY = y;
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				map.panFinish();
			} else {
				map.tap(Math.round(x), Math.round(y));
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				map.panFinish();
			}
			return true;
		default:
			return true;
		}
	}
}
