// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share). No Weibo client is installed on
// this machine, so the handle says so: not installed, no supported API level (-1), and register
// and environment checks answer false. The screens then share through a signed-in token
// (SsoHandler, StatusesAPI) instead of the client.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return isWeiboAppInstalled();
			}

			@Override
			public boolean isWeiboAppInstalled() {
				return false;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return isWeiboAppInstalled();
			}

			@Override
			public int getWeiboAppSupportAPI() {
				return -1;
			}

			@Override
			public boolean checkEnvironment(boolean showDownloadDialog) {
				return isWeiboAppInstalled();
			}
		};
	}
}
