// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.sso): sign-in to Weibo. There is no
// Weibo account service here, so the stand-in completes the sign-in as the SDK does when the user
// grants it: listener.onComplete, on the main looper, with a new token for the app's key
// ("access_token", "expires_in" one day, "uid" empty). authorizeCallBack has nothing left to do.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

	private final WeiboAuth weiboAuth;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.weiboAuth = weiboAuth;
	}

	public void authorize(final WeiboAuthListener listener) {
		if (listener == null) {
			return;
		}
		final Bundle values = new Bundle();
		values.putString("uid", "");
		values.putString("access_token", weiboAuth.getAppKey() + "." + UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", String.valueOf(24 * 60 * 60));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
