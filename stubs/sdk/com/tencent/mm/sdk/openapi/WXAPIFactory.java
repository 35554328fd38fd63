// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi). No WeChat client is installed on
// this machine, so the handle says so: isWXAppInstalled() is false, and registering or sending a
// request is refused (false), as the SDK answers without the client. The screens then show their
// "未安装微信" message.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return isWXAppInstalled();
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return isWXAppInstalled();
			}
		};
	}
}
