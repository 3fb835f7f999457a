/*
 * Thin wrappers over android.util.Log at info, debug and error level. Each wrapper comes with and
 * without a tag, and a missing or null tag becomes "evvenix".
 */
package com.evvenix.support.component.util;

import android.util.Log;

/**
 * 日志输出：log 为一般信息，debug 为调试信息，error 为错误。没有给出 tag 时使用 "evvenix"。
 */
public class Logger {

    private static final String TAG = "evvenix";

    public static void log(String msg) {
        // String.valueOf lets a null message be logged as "null".
        Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        // A null tag falls back to the default tag.
        Log.i(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag == null ? TAG : tag, String.valueOf(msg));
    }
}
