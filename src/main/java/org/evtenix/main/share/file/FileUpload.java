/*
 * Sends one multipart/form-data POST on the calling thread: each params entry becomes a text part,
 * then the single FileList part streams the file's bytes, then the closing boundary ends the body.
 * The result only reports whether the status was 200; I/O failures propagate as IOException, and
 * the connection is disconnected either way.
 */
package org.evtenix.main.share.file;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.yx.common.lib.core.utils.HttpUtil;

/**
 * multipart/form-data 方式的 HTTP 文件上传（在调用者的线程里同步执行）。
 */
public class FileUpload {

	/**
	 * Must not occur inside any part's content, since the server splits the body on it.
	 */
	private static final String BOUNDARY = "---------------------------7da2137580612";

	/**
	 * 把表单字段 params 和文件 file 提交到 url。
	 * @return 服务器回应 200 时为 true
	 */
	public static boolean post(String url, Map<String, String> params, FileList file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtil.serverUrl(url)).openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		try {
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try {
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(BOUNDARY).append("\r\n");
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
					sb.append(entry.getValue()).append("\r\n");
					out.write(sb.toString().getBytes("UTF-8"));
				}
			}
			StringBuilder head = new StringBuilder();
			head.append("--").append(BOUNDARY).append("\r\n");
			head.append("Content-Disposition: form-data; name=\"").append(file.getParameterName())
					.append("\"; filename=\"").append(file.getFilename()).append("\"\r\n");
			head.append("Content-Type: ").append(file.getContentType()).append("\r\n\r\n");
			out.write(head.toString().getBytes("UTF-8"));
			InputStream in = new FileInputStream(file.getFile());
			try {
				// Copies 8192-byte chunks, writing only len bytes of each read so a short last
				// read adds no padding.
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			// The leading CRLF ends the file bytes; the trailing "--" after the boundary marks the
			// last part.
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
		} finally {
			out.close();
		}
		// Blocks until the server answers; the body stream is already closed at this point.
		int code = conn.getResponseCode();
		return code == HttpURLConnection.HTTP_OK;
		} finally {
			conn.disconnect();
		}
	}
}
