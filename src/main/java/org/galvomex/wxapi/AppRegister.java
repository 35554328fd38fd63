/*
 * Registers a fixed app ID with the WeChat SDK whenever this receiver gets a broadcast, creating a
 * new API object each time.
 */
package org.galvomex.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);

		wxapi.registerApp("YOUR_WECHAT_APP_ID");
	}
}
