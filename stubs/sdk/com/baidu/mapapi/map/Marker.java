// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): a marker on the map.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Marker {

	private final LatLng position;
	final List<BitmapDescriptor> icons;
	private final String title;
	private final Bundle extraInfo;

	Marker(LatLng position, List<BitmapDescriptor> icons, String title, Bundle extraInfo) {
		this.position = position;
		this.icons = icons;
		this.title = title;
		this.extraInfo = extraInfo;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
