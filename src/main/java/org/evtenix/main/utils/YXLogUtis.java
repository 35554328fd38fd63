/*
 * Static logging entry points built on LogUtils; the level-named overloads, each with or without a
 * tag, return without output, while sql() switches on greenDAO query logging.
 */
package org.evtenix.main.utils;

import de.greenrobot.dao.query.QueryBuilder;

import org.yx.common.lib.core.utils.LogUtils;

public class YXLogUtis extends LogUtils{
    public static final String TAG = "普通版日志";
    /**
     * Levels rise from ERROR at 1 to VERBOS at 5; LOG_LEVEL starts at 0, below all of them.
     */
    public static int LOG_LEVEL = 0;
    public static int ERROR = 1;
    public static int WARN = 2;
    public static int INFO = 3;
    public static int DEBUG = 4;
    public static int VERBOS = 5;

    public static void e(String str) {

    }

    public static void e(String tag, String str) {

    }

    public static void w(String str) {

    }

    public static void w(String tag, String str) {

    }

    public static void i(String str) {

    }

    public static void i(String tag, String str) {

    }

    public static void d(String str) {

    }

    public static void d(String tag, String str) {

    }

    public static void v(String str) {

    }

    public static void v(String tag, String str) {

    }

    /**
     * Both flags are static on QueryBuilder, so they stay on for every query built afterwards in
     * the process; nothing here turns them off again.
     */
    public static void sql() {
    	QueryBuilder.LOG_SQL = true;
    	QueryBuilder.LOG_VALUES = true;
    }

}
