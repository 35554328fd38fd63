// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth): the app's sign-in settings (app key,
// redirect address, asked scope).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	private final String appKey;
	private final String redirectUrl;
	private final String scope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	public String getAppKey() {
		return appKey;
	}
}
