/*
 * Forwards custom events, page pause and resume, and error reports to the com.tencent.stat
 * StatService with the caller's Context. trackKeyValueEvent sends key as the event id and puts
 * value in a one-entry Properties under the fixed name "zybtj_click".
 */
package com.evvenix;

import android.content.Context;

import com.tencent.stat.StatService;

import java.util.Properties;

public class StatHelper {
    public static void trackEvent(Context context, String eventId, String... args) {
        StatService.trackCustomEvent(context, eventId, args);
    }

    public static void trackKeyValueEvent(Context context, String key, String value) {
        Properties prop = new Properties();
        prop.setProperty("zybtj_click", value);
        StatService.trackCustomKVEvent(context, key, prop);
    }

    public static void pauseStats(Context context) {
        StatService.onPause(context);
    }

    public static void resumeStats(Context context) {
        StatService.onResume(context);
    }

    public static void reportStatError(Context context, String error) {
        StatService.reportError(context, error);
    }

}
