package org.evtenix.main.sina;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 新浪微博授权 Token 的保存与读取，存在 SharedPreferences 中。
 */
public class SinaAccessTokenKeeper {

	private static final String PREFERENCES_NAME = "sina_weibo_token";

	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	/**
	 * Saves the token, its user id and its expiry time; null saves nothing.
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		editor.commit();
	}

	/**
	 * Reads the saved token; with none saved the token is empty, so isSessionValid() is false.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		if (context == null) {
			return token;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		token.setUid(prefs.getString(KEY_UID, ""));
		token.setToken(prefs.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(prefs.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}
}
