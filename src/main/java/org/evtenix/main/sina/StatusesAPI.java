package org.evtenix.main.sina;

import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 新浪微博 OpenAPI 的微博接口，用授权 Token 发微博。
 */
public class StatusesAPI {

	private static final String API_SERVER = "https://api.weibo.com/2";

	private final Oauth2AccessToken mAccessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.mAccessToken = accessToken;
	}

	/**
	 * Posts a status with a picture given by its address (statuses/upload_url_text). picId may
	 * name an uploaded picture instead; lat and lon place the status. Empty values are left out.
	 */
	public void uploadUrlText(String status, String imageUrl, String picId, String lat, String lon,
			RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.put("access_token", mAccessToken == null ? "" : mAccessToken.getToken());
		params.put("status", status);
		putIfNotEmpty(params, "url", imageUrl);
		putIfNotEmpty(params, "pic_id", picId);
		putIfNotEmpty(params, "lat", lat);
		putIfNotEmpty(params, "long", lon);
		AsyncWeiboRunner.requestAsync(API_SERVER + "/statuses/upload_url_text.json", params, "POST", listener);
	}

	private static void putIfNotEmpty(WeiboParameters params, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			params.put(key, value);
		}
	}
}
