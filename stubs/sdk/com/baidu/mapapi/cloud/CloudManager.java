// Stand-in for the Baidu LBS cloud search SDK (com.baidu.mapapi.cloud). The geotables live in
// Baidu's cloud, which this machine does not have, so every table here is empty: a bound search
// answers, on the main looper, with the requested page and no records (error 0).
package com.baidu.mapapi.cloud;

import android.os.Handler;
import android.os.Looper;

public class CloudManager {

	private static CloudManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private CloudListener listener;

	public static synchronized CloudManager getInstance() {
		if (instance == null) {
			instance = new CloudManager();
		}
		return instance;
	}

	public void init(CloudListener listener) {
		this.listener = listener;
	}

	public boolean boundSearch(BoundSearchInfo info) {
		final CloudListener target = listener;
		if (info == null || target == null) {
			return false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				target.onGetSearchResult(new CloudSearchResult(), 0);
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
