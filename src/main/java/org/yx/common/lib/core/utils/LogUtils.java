/*
 * Forwards messages to android.util.Log after comparing each message's level with LOG_LEVEL; the
 * one-argument forms call the two-argument forms with TAG. sql() also switches on greenDAO's query
 * logging.
 */
package org.yx.common.lib.core.utils;

import android.util.Log;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * 日志工具：按级别输出到 android.util.Log，LOG_LEVEL 以下（含）的级别才输出。
 * 子类（YXLogUtis）可用同名静态方法把它们隐藏掉。
 */
public class LogUtils {
	public static final String TAG = "YXLog";
	/**
	 * Levels run from ERROR 1 to VERBOS 5: the default 5 prints everything and 0 prints nothing.
	 * Every level field is non-final, so callers can change them at runtime.
	 */
	public static int LOG_LEVEL = 5;
	public static int ERROR = 1;
	public static int WARN = 2;
	public static int INFO = 3;
	public static int DEBUG = 4;
	public static int VERBOS = 5;

	public static void e(String str) {
		e(TAG, str);
	}

	public static void e(String tag, String str) {
		if (LOG_LEVEL >= ERROR) {
			Log.e(tag, String.valueOf(str));
		}
	}

	public static void w(String str) {
		w(TAG, str);
	}

	public static void w(String tag, String str) {
		if (LOG_LEVEL >= WARN) {
			Log.w(tag, String.valueOf(str));
		}
	}

	public static void i(String str) {
		i(TAG, str);
	}

	public static void i(String tag, String str) {
		if (LOG_LEVEL >= INFO) {
			Log.i(tag, String.valueOf(str));
		}
	}

	public static void d(String str) {
		d(TAG, str);
	}

	public static void d(String tag, String str) {
		if (LOG_LEVEL >= DEBUG) {
			Log.d(tag, String.valueOf(str));
		}
	}

	public static void v(String str) {
		v(TAG, str);
	}

	public static void v(String tag, String str) {
		if (LOG_LEVEL >= VERBOS) {
			Log.v(tag, String.valueOf(str));
		}
	}

	/**
	 * 打开 greenDAO 的 SQL 日志（语句与参数）。
	 */
	public static void sql() {
		// These are static flags, so they affect every QueryBuilder in the process.
		QueryBuilder.LOG_SQL = true;
		QueryBuilder.LOG_VALUES = true;
	}
}
