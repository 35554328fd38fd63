// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): turns points of the map view into
// coordinates and back. A flat projection around the map centre: at zoom z the world is
// 256 * 2^z pixels across 360 degrees, on both axes.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

	private final MapStatus status;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	private double degreesPerPixel() {
		return 360.0 / (256.0 * Math.pow(2, status.zoom));
	}

	public LatLng fromScreenLocation(Point point) {
		double d = degreesPerPixel();
		return new LatLng(status.target.latitude - (point.y - height / 2.0) * d,
				status.target.longitude + (point.x - width / 2.0) * d);
	}

	public Point toScreenLocation(LatLng latLng) {
		double d = degreesPerPixel();
		return new Point((int) Math.round(width / 2.0 + (latLng.longitude - status.target.longitude) / d),
				(int) Math.round(height / 2.0 - (latLng.latitude - status.target.latitude) / d));
	}
}
