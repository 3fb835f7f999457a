package com.evvenix.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

/**
 * Versions of the locally installed parts (scripts bundled with the app or downloaded later).
 */
public class PreferenceManager {

    private static final String PREFS_NAME = "version_prefs";

    private static PreferenceManager instance;

    public static synchronized PreferenceManager getInstance() {
        if (instance == null) {
            instance = new PreferenceManager();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        Context context = AppContext.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored version, "" when none is stored.
     */
    public String getVersion(VersionEnum version) {
        SharedPreferences prefs = getPreferences();
        return prefs == null ? "" : prefs.getString(version.getKey(), "");
    }

    public void setVersion(VersionEnum version, String value) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            prefs.edit().putString(version.getKey(), value).apply();
        }
    }

    /**
     * True once after the app was installed or updated: the bundled scripts must then replace the
     * installed copies. The current app version is recorded, so later calls return false.
     */
    public synchronized boolean isForceUpdate() {
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return false;
        }
        String current;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            current = info.versionName + "/" + info.versionCode;
        } catch (Exception e) {
            return false;
        }
        if (current.equals(getVersion(VersionEnum.APP_VERSION))) {
            return false;
        }
        setVersion(VersionEnum.APP_VERSION, current);
        return true;
    }
}
