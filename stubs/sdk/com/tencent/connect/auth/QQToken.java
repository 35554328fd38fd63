// Stand-in for the QQ open SDK (com.tencent.connect.auth): the app's QQ credentials (its app id).
package com.tencent.connect.auth;

public class QQToken {

	final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
