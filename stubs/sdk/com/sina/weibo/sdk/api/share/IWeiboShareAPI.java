// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share): the app's handle to the Weibo
// client.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {

	boolean registerApp();

	boolean isWeiboAppInstalled();

	boolean isWeiboAppSupportAPI();

	int getWeiboAppSupportAPI();

	boolean checkEnvironment(boolean showDownloadDialog);
}
