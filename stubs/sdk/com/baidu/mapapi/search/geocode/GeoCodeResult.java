// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.geocode): the point found for an
// address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	private LatLng location;

	GeoCodeResult(LatLng location) {
		this.location = location;
		this.error = location != null ? ERRORNO.NO_ERROR : ERRORNO.RESULT_NOT_FOUND;
	}

	public LatLng getLocation() {
		return location;
	}
}
