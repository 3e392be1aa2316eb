// Stand-in for the Baidu map SDK's BaiduMap (a renderer that draws nothing): keeps status, overlays, info window, my-location data and listeners, and answers taps and pans from MapView.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private static final float MAX_ZOOM = 21f;
	private static final float MIN_ZOOM = 3f;
	/** Side of the square taken as a marker's tap area when it has no icon. */
	private static final int DEFAULT_MARKER_SIZE = 40;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private final MapView view;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int mapType = MAP_TYPE_NORMAL;
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private InfoWindow infoWindow;
	private MyLocationConfiguration locationConfiguration;
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private OnMapClickListener mapClickListener;
	private OnMapStatusChangeListener statusChangeListener;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	static double degreesPerPixel(float zoom) {
		return 360.0 / (256.0 * Math.pow(2, zoom));
	}

	int viewWidth() {
		int w = view.getWidth();
		return w > 0 ? w : view.getResources().getDisplayMetrics().widthPixels;
	}

	int viewHeight() {
		int h = view.getHeight();
		return h > 0 ? h : view.getResources().getDisplayMetrics().heightPixels;
	}

	public void setMapType(int type) {
		this.mapType = type;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	/** Applies the update at once and reports start, change and finish to the status listener. */
	public void setMapStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		MapStatus next = update.applyTo(status, MIN_ZOOM, MAX_ZOOM);
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(status);
		}
		status = next;
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChange(status);
			statusChangeListener.onMapStatusChangeFinish(status);
		}
	}

	/** Nothing is drawn, so there are no frames to animate: the update is applied as setMapStatus does. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		this.locationConfiguration = configuration;
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		this.locationData = data;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay o : overlays) {
			o.map = null;
		}
		overlays.clear();
		infoWindow = null;
	}

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	void moveToTop(Overlay overlay) {
		if (overlays.remove(overlay)) {
			overlays.add(overlay);
		}
	}

	/** Shows one info window at a time; a new one replaces the old. */
	public void showInfoWindow(InfoWindow window) {
		this.infoWindow = window;
	}

	public void hideInfoWindow() {
		this.infoWindow = null;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		this.mapClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		this.statusChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	/** The map has nothing to fetch, so it counts as loaded once the main thread runs the posted callback. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		if (callback == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapLoaded();
			}
		});
	}

	void panStart() {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(status);
		}
	}

	/** Dragging the content by (dx, dy) pixels moves the centre the opposite way. */
	void panBy(float dx, float dy) {
		double dpp = degreesPerPixel(status.zoom);
		LatLng t = status.target;
		double lat = Math.max(-85, Math.min(85, t.latitude + dy * dpp));
		double lng = t.longitude - dx * dpp;
		status = new MapStatus(new LatLng(lat, lng), status.zoom);
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChange(status);
		}
	}

	void panFinish() {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeFinish(status);
		}
	}

	/** A tap goes to the info window if it hits it, else to the top marker hit, else to the map click listener. */
	void tap(int x, int y) {
		Projection projection = getProjection();
		if (infoWindow != null && infoWindow.listener != null) {
			Point p = projection.toScreenLocation(infoWindow.position);
			int w = infoWindow.bitmap != null ? infoWindow.bitmap.bitmap.getWidth() : 0;
			int h = infoWindow.bitmap != null ? infoWindow.bitmap.bitmap.getHeight() : 0;
			int bottom = p.y + infoWindow.yOffset;
			if (new Rect(p.x - w / 2, bottom - h, p.x + w / 2, bottom).contains(x, y)) {
				infoWindow.listener.onInfoWindowClick();
				return;
			}
		}
		Marker hit = null;
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (!(overlays.get(i) instanceof Marker)) {
				continue;
			}
			Marker m = (Marker) overlays.get(i);
			if (m.getPosition() == null || (hit != null && hit.zIndex >= m.zIndex)) {
				continue;
			}
			Point p = projection.toScreenLocation(m.getPosition());
			int w = m.getIcon() != null ? m.getIcon().bitmap.getWidth() : DEFAULT_MARKER_SIZE;
			int h = m.getIcon() != null ? m.getIcon().bitmap.getHeight() : DEFAULT_MARKER_SIZE;
			if (new Rect(p.x - w / 2, p.y - h, p.x + w / 2, p.y).contains(x, y)) {
				hit = m;
			}
		}
		if (hit != null) {
			if (markerClickListener != null) {
				markerClickListener.onMarkerClick(hit);
			}
			return;
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
		}
	}

	/** Called when the view is destroyed: drops overlays, the info window and listeners. */
	void destroy() {
		clear();
		mapClickListener = null;
		statusChangeListener = null;
		markerClickListener = null;
	}
}
