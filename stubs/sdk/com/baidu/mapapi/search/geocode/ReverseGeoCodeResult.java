// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.geocode): the result of a reverse
// geocoding (the app asks for none).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	private LatLng location;

	public LatLng getLocation() {
		return location;
	}
}
