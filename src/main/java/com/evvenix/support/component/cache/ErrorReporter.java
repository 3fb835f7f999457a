package com.evvenix.support.component.cache;

import android.util.Log;

/**
 * Collects errors the app catches and goes on from (out of memory while decoding, ...): they are
 * written to the log.
 */
public class ErrorReporter {

    private static final String TAG = "ErrorReporter";
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(Throwable t) {
        Log.e(TAG, "caught", t);
    }
}
