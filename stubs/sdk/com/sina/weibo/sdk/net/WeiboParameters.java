// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.net): the parameters of an open API request.
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		values.put(key, value);
	}

	public String get(String key) {
		return values.get(key);
	}
}
