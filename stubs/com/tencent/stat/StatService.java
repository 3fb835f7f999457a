/*
 * Stand-in for Tencent MTA statistics (com.tencent.stat.StatService). The real SDK reports events
 * to Tencent's servers, which can't be had here; this one sends nothing and only writes each call
 * to the debug log.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Properties;

public class StatService {

    private static final String TAG = "StatService";

    public static void trackCustomEvent(Context context, String eventId, String... args) {
        Log.d(TAG, "event " + eventId + " " + Arrays.toString(args));
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Log.d(TAG, "kv event " + eventId + " " + properties);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void reportError(Context context, String error) {
        Log.d(TAG, "error " + error);
    }
}
