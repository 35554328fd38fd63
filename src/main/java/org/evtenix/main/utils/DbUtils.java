/*
 * Helpers for SQLite upgrades: one runs a SQL script from the app's assets one statement at a
 * time, and the other checks whether a table exists. executeAssetsSQL logs a missing or unreadable
 * script instead of throwing, and tabbleIsExist turns any query error into false.
 */
package org.evtenix.main.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.yx.common.lib.core.utils.LogUtils;

/**
 * 数据库工具: 执行assets/schema下的脚本, 判断表是否存在
 */
public class DbUtils {
	public static final String TAG = "DbUtils";

	/**
	 * 执行assets/schema/schemaName中的语句, 读法与CustomHelper相同: 行首尾相接, 一行去掉空白后以';'结尾时
	 * 去掉所有';'并执行. 没有这个文件(比如没有某一步的升级脚本)时什么也不做.
	 */
	public static void executeAssetsSQL(SQLiteDatabase db, String schemaName, Context context) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(context.getAssets().open("schema/" + schemaName)));
			String line;
			StringBuilder buffer = new StringBuilder();
			while ((line = br.readLine()) != null) {
				buffer.append(line);
				if (line.trim().endsWith(";")) {
					// Example: the lines "CREATE TABLE t (" and "a TEXT);" run as "CREATE TABLE t
					// (a TEXT)". Text after the last line ending in ';' is never run. An
					// SQLException from execSQL is not caught here, though the reader is still
					// closed in finally.
					db.execSQL(buffer.toString().replace(";", ""));
					buffer = new StringBuilder();
				}
			}
		} catch (IOException e) {
			LogUtils.d(TAG, schemaName + " : " + e.toString());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					LogUtils.d(TAG, e.toString());
				}
			}
		}
	}

	/**
	 * 表是否存在. 表名不分大小写(旧版本的表如tbmainitem/tbMainItem), dbName只用于日志.
	 */
	public static boolean tabbleIsExist(String tableName, String dbName, SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select count(*) from sqlite_master where type='table' and lower(name)=lower(?)",
					new String[] { tableName });
			// An empty result or a count of 0 gives false.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} catch (Exception e) {
			LogUtils.d(TAG, dbName + " : " + e.toString());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
