package com.evvenix.component.utils;

import android.util.Log;

/**
 * Log lines about the download notifications.
 */
public class NotifyLogger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
