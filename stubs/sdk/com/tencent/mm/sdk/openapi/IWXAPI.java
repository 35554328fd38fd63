// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): the app's handle to the WeChat
// client.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);
}
