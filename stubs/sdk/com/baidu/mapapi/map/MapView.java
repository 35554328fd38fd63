// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the map view, with no tiles. It holds
// one BaiduMap, which keeps what the screen sets on it; info windows are shown as its children.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.destroy();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		map.layoutInfoWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return map.onTouch(event, 24 * getResources().getDisplayMetrics().density);
	}
}
