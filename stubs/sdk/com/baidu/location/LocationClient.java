// Stand-in for the Baidu location SDK (com.baidu.location): a location client with no GPS. When
// started it reports one fix to its registered listeners, posted on the main looper. The fix comes
// from a setting: the system properties galvomex.location.lat, galvomex.location.lng and
// galvomex.location.city (defaults 39.915, 116.404 and 北京市).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentFix();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	static BDLocation currentFix() {
		double lat = Double.parseDouble(System.getProperty("galvomex.location.lat", "39.915"));
		double lng = Double.parseDouble(System.getProperty("galvomex.location.lng", "116.404"));
		String city = System.getProperty("galvomex.location.city", "北京市");
		return new BDLocation(lat, lng, 0f, city);
	}
}
