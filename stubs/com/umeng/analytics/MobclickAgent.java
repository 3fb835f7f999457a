/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent). The real SDK sends
 * page and event statistics to Umeng's servers, which can't be had here; this one sends nothing
 * and only writes each call to the debug log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static boolean activityDurationTrack = true;

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.d(TAG, "event " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        Log.d(TAG, "event " + eventId + " " + values);
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void onResume(Context context) {
        if (activityDurationTrack) {
            Log.d(TAG, "resume " + context.getClass().getSimpleName());
        }
    }

    public static void onPause(Context context) {
        if (activityDurationTrack) {
            Log.d(TAG, "pause " + context.getClass().getSimpleName());
        }
    }

    /**
     * With false the activities are not counted as pages; the app reports pages itself through
     * onPageStart/onPageEnd.
     */
    public static void openActivityDurationTrack(boolean track) {
        activityDurationTrack = track;
    }

    /**
     * The real SDK fetches the online parameters set on the Umeng site. There is no such site
     * here, so there is nothing to fetch.
     */
    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "updateOnlineConfig: no online parameters");
    }
}
