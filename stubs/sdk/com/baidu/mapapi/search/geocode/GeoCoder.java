// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.geocode). There is no address
// database here, so the geocoder finds only what the address itself says: an address written as
// coordinates "latitude,longitude" (for example "39.9,116.4") gives that point; any other address
// is not found (RESULT_NOT_FOUND). The result is reported on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		final OnGetGeoCoderResultListener target = listener;
		if (option == null || target == null) {
			return false;
		}
		final GeoCodeResult result = new GeoCodeResult(parse(option.address));
		handler.post(new Runnable() {
			@Override
			public void run() {
				target.onGetGeoCodeResult(result);
			}
		});
		return true;
	}

	private static LatLng parse(String address) {
		if (address == null) {
			return null;
		}
		String[] parts = address.trim().split("\\s*[,，]\\s*");
		if (parts.length != 2) {
			return null;
		}
		try {
			double lat = Double.parseDouble(parts[0]);
			double lng = Double.parseDouble(parts[1]);
			if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
				return null;
			}
			return new LatLng(lat, lng);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
