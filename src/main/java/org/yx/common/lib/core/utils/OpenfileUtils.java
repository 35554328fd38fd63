/*
 * Builds an ACTION_VIEW intent for a local file, taking the MIME type from a fixed table of
 * lower-case extensions; the caller still has to start the intent.
 */
package org.yx.common.lib.core.utils;

import java.io.File;
import java.util.Locale;

import android.content.Intent;
import android.net.Uri;

/**
 * 按文件后缀用系统程序打开文件
 */
public class OpenfileUtils {

	private static final String[][] MIME_MAP = {
			{ ".png", "image/png" }, { ".jpg", "image/jpeg" }, { ".jpeg", "image/jpeg" },
			{ ".gif", "image/gif" }, { ".bmp", "image/bmp" },
			{ ".mp3", "audio/x-mpeg" }, { ".amr", "audio/amr" }, { ".wav", "audio/x-wav" },
			{ ".ogg", "audio/ogg" }, { ".mp4", "video/mp4" }, { ".3gp", "video/3gpp" },
			{ ".avi", "video/x-msvideo" },
			{ ".txt", "text/plain" }, { ".log", "text/plain" }, { ".htm", "text/html" },
			{ ".html", "text/html" }, { ".pdf", "application/pdf" },
			{ ".doc", "application/msword" },
			{ ".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
			{ ".xls", "application/vnd.ms-excel" },
			{ ".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
			{ ".ppt", "application/vnd.ms-powerpoint" },
			{ ".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
			{ ".apk", "application/vnd.android.package-archive" },
			{ ".zip", "application/zip" }, { ".rar", "application/x-rar-compressed" } };

	public static Intent openFile(String filePath) {
		File file = new File(filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK lets the intent be started from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
		return intent;
	}

	private static String getMimeType(String name) {
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			// Lowercasing lets "Photo.JPG" match ".jpg" and give "image/jpeg". The table is
			// searched in order, and the first equal extension wins.
			String end = name.substring(dot).toLowerCase(Locale.getDefault());
			for (String[] pair : MIME_MAP) {
				if (pair[0].equals(end)) {
					return pair[1];
				}
			}
		}
		// A name with no dot or an unlisted extension gets the wildcard type.
		return "*/*";
	}
}
