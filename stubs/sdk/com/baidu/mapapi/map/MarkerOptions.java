// Stand-in for the Baidu map SDK (com.baidu.mapapi.map): describes a marker to add to the map.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class MarkerOptions extends OverlayOptions {

	private LatLng position;
	private final List<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
	private String title;
	private Bundle extraInfo;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		icons.clear();
		icons.add(icon);
		return this;
	}

	/** Frames the marker cycles through. */
	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		this.icons.clear();
		this.icons.addAll(icons);
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	/**
	 * Only a missing position throws here; the SDK also rejects a marker with neither icon nor
	 * icons set.
	 */
	@Override
	Marker toMarker() {
		if (position == null) {
			throw new IllegalStateException("when you add marker, you must set the position");
		}
		return new Marker(position, new ArrayList<BitmapDescriptor>(icons), title, extraInfo);
	}
}
