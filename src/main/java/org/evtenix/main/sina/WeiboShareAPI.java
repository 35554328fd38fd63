package org.evtenix.main.sina;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

/**
 * 通过微博客户端分享网页。Hands the share to the installed Weibo client; without the client
 * nothing is sent.
 */
public class WeiboShareAPI {

	private static final String WEIBO_PACKAGE = "com.sina.weibo";

	private static WeiboShareAPI instance;

	private Context context;
	private IWeiboShareAPI weiboShareAPI;

	private WeiboShareAPI() {
	}

	/**
	 * One helper for the app; each call points it at the latest screen and client handle.
	 */
	public static synchronized WeiboShareAPI getInstance(Context context, IWeiboShareAPI weiboShareAPI) {
		if (instance == null) {
			instance = new WeiboShareAPI();
		}
		instance.context = context;
		instance.weiboShareAPI = weiboShareAPI;
		return instance;
	}

	/**
	 * Text, picture and web page in one share (clients with API level 10351 or later).
	 */
	public void sendMultiMessage(String title, String desc, String url, String imageUrl) {
		Intent intent = newShareIntent(title, desc + " " + url);
		Uri imageUri = TextUtils.isEmpty(imageUrl) ? null : Uri.parse(imageUrl);
		String scheme = imageUri == null ? null : imageUri.getScheme();
		if (imageUri != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		}
		send(intent);
	}

	/**
	 * Only the web page, without the picture (older clients take one object per share).
	 */
	public void sendSingleMessage(String title, String desc, String url, String imageUrl) {
		send(newShareIntent(title, desc + " " + url));
	}

	private Intent newShareIntent(String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(WEIBO_PACKAGE);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private void send(Intent intent) {
		if (weiboShareAPI == null || !weiboShareAPI.isWeiboAppInstalled()) {
			return;
		}
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}
}
