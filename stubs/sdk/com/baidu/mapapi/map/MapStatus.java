// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): the map's centre and zoom level. A
// Builder leaves what it is not given unset (null target, NaN zoom), and the map then keeps its
// current value.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	@Override
	public String toString() {
		return "MapStatus[target " + target + ", zoom " + zoom + "]";
	}

	public static final class Builder {

		private LatLng target;
		private float zoom = Float.NaN;

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, zoom);
		}
	}
}
