package com.evvenix.report;

import android.app.Activity;

/**
 * The reports the main screen sends once it is up: this device's details, sent once an install
 * (DeviceReporter), and the app version, answered with the update check (UpdateManager).
 */
public class ReportManager {

    private static ReportManager instance;

    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    public interface Callback {
        /**
         * force: the backend offers a newer version.
         */
        void onResult(boolean force);
    }

    /**
     * @param showResult as UpdateManager.checkUpdate: the update check tells "already latest" and
     *                   network failures only when true
     * @param apiVersion the api version of the update check, e.g. "v2"
     */
    public void report(Activity activity, final Callback callback, boolean showResult, String apiVersion) {
        new DeviceReporter(activity).report();
        UpdateManager.getInstance().checkUpdate(activity, new UpdateManager.UpdateCallback() {
            @Override
            public void onResult(boolean hasNewVersion) {
                if (callback != null) {
                    callback.onResult(hasNewVersion);
                }
            }
        }, showResult, apiVersion);
    }
}
