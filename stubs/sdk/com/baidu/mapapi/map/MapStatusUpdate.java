// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a change of the map status; unset parts
// (null target, NaN zoom) keep the map's current values.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	final LatLng target;
	final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus current) {
		return new MapStatus(target != null ? target : current.target,
				Float.isNaN(zoom) ? current.zoom : zoom);
	}
}
