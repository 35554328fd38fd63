// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.net): runs Weibo open API requests. There is
// no Weibo server here and nothing is sent anywhere. The one request the app makes,
// statuses/upload_url_text, is answered as Weibo answers a posted status: the new status as JSON
// ("created_at", "id", "text" = the status, "original_pic" = the picture address). A request
// without an access token fails with Weibo's invalid-token error, any other request with an
// unsupported-request error. The listener is called on the main looper.
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AsyncWeiboRunner {

	public static void requestAsync(String url, WeiboParameters params, String httpMethod,
			final RequestListener listener) {
		String response = null;
		WeiboException error = null;
		try {
			if (TextUtils.isEmpty(params.get("access_token"))) {
				error = new WeiboException("{\"error\":\"invalid_access_token\",\"error_code\":21332}");
			} else if ("POST".equals(httpMethod) && url.endsWith("/statuses/upload_url_text.json")) {
				long now = System.currentTimeMillis();
				JSONObject status = new JSONObject();
				status.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date(now)));
				status.put("id", now);
				status.put("text", params.get("status"));
				status.put("original_pic", params.get("url"));
				response = status.toString();
			} else {
				error = new WeiboException("{\"error\":\"unsupported request\",\"request\":\"" + url + "\"}");
			}
		} catch (JSONException e) {
			error = new WeiboException(e.getMessage());
		}
		final String reply = response;
		final WeiboException failure = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (failure != null) {
					listener.onWeiboException(failure);
				} else {
					listener.onComplete(reply);
				}
			}
		});
	}
}
