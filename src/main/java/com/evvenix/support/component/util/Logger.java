package com.evvenix.support.component.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "evvenix";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
