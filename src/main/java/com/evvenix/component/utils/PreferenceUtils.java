/*
 * Wraps the private SharedPreferences file named by PREFS_NAME for string settings. getInstance
 * builds a new wrapper on every call, and every wrapper reads and writes the same file.
 */
package com.evvenix.component.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The download module's settings (SharedPreferences "download_settings"), e.g. the video download
 * directory under AppConfig.DOWNLOAD_PATH_KEY.
 */
public class PreferenceUtils {

    private static final String PREFS_NAME = "download_settings";

    private final SharedPreferences preferences;

    private PreferenceUtils(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceUtils getInstance(Context context) {
        return new PreferenceUtils(context);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // getString right afterwards already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
