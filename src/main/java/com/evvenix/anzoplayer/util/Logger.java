package com.evvenix.anzoplayer.util;

import android.util.Log;

/**
 * Log output of the player and of the screens that use it, one method per log level: log is
 * verbose, then debug, info and error. Calls without a tag use "anzoplayer".
 */
public class Logger {
    private static final String DEFAULT_TAG = "anzoplayer";

    public static void log(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
