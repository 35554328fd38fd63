// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the map of a MapView, with no tiles. It
// keeps the map status, the markers, the shown info window and the "my location" data that the
// screens set. Status changes are applied at once and reported to the status listener (start,
// change, finish) on the main looper, as the SDK does after its animation; an info window is shown
// as a child of the MapView; a tap on the view reaches the touch listener and, on a marker, the
// marker listener.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/** Start of a new map: the SDK's default centre and zoom. */
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private final List<Marker> markers = new ArrayList<Marker>();
	private final MapView mapView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private InfoWindow infoWindow;
	private MyLocationData myLocationData;
	private boolean myLocationEnabled;
	private OnMapStatusChangeListener statusListener;
	private OnMapTouchListener touchListener;
	private OnMarkerClickListener markerListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = options.toMarker();
		markers.add(marker);
		mapView.invalidate();
		return marker;
	}

	public void clear() {
		markers.clear();
		hideInfoWindow();
		mapView.invalidate();
	}

	/** The markers added since the last clear (read-only view, for whoever inspects the map). */
	public List<Marker> getMarkers() {
		return java.util.Collections.unmodifiableList(markers);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public Projection getProjection() {
		return new Projection(status, mapView.getWidth(), mapView.getHeight());
	}

	public void setMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	private void changeStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		final MapStatus reported = status;
		handler.post(new Runnable() {
			@Override
			public void run() {
				OnMapStatusChangeListener listener = statusListener;
				if (listener != null) {
					listener.onMapStatusChangeStart(reported);
					listener.onMapStatusChange(reported);
					listener.onMapStatusChangeFinish(reported);
				}
			}
		});
		layoutInfoWindow();
		mapView.invalidate();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		mapView.addView(window.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		layoutInfoWindow();
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	/** Places the info window's view centred above its point, moved by its y offset. */
	void layoutInfoWindow() {
		if (infoWindow == null) {
			return;
		}
		View view = infoWindow.view;
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		Point point = getProjection().toScreenLocation(infoWindow.position);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		params.leftMargin = point.x - view.getMeasuredWidth() / 2;
		params.topMargin = point.y + infoWindow.yOffset - view.getMeasuredHeight();
		view.setLayoutParams(params);
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		mapView.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		mapView.invalidate();
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	/** A touch on the map view: the touch listener sees it, and a tap on a marker clicks it. */
	boolean onTouch(MotionEvent event, float touchRadius) {
		if (touchListener != null) {
			touchListener.onTouch(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP && markerListener != null) {
			Projection projection = getProjection();
			for (int i = markers.size() - 1; i >= 0; i--) {
				Marker marker = markers.get(i);
				Point point = projection.toScreenLocation(marker.getPosition());
				if (Math.hypot(point.x - event.getX(), point.y - event.getY()) <= touchRadius) {
					markerListener.onMarkerClick(marker);
					break;
				}
			}
		}
		return true;
	}

	void destroy() {
		handler.removeCallbacksAndMessages(null);
		clear();
		statusListener = null;
		touchListener = null;
		markerListener = null;
	}
}
