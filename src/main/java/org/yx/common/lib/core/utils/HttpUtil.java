/*
 * Sends POST requests through one shared AsyncHttpClient, passing each url through serverUrl
 * first.
 */
package org.yx.common.lib.core.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * HTTP 上传（loopj AsyncHttpClient）。代码里写死的服务器地址由系统属性
 * galvomex.server.http（如 "http://127.0.0.1:8080"）替换协议、主机和端口。
 */
public class HttpUtil {

	private static final Pattern HOST = Pattern.compile("^https?://[^/]+");

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(serverUrl(url), params, responseHandler);
	}

	/**
	 * 设置了 galvomex.server.http 时，把地址的协议+主机+端口换成它。
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("galvomex.server.http");
		if (url == null || server == null || server.length() == 0) {
			return url;
		}
		Matcher m = HOST.matcher(url);
		if (!m.find()) {
			return url;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(m.end());
	}
}
