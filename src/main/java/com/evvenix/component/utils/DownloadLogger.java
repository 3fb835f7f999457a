package com.evvenix.component.utils;

import android.util.Log;

/**
 * Log lines of the download module.
 */
public class DownloadLogger {

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
