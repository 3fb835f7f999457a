/*
 * Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent). The real SDK asks
 * Umeng's servers for a newer APK; that service can't be had here, so every check answers
 * "no update" (status 1). Like the real SDK the answer arrives later on the main thread, so a
 * listener set right after update() still receives it.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    /** Status 1 of the real SDK: no newer version. */
    private static final int STATUS_NO_UPDATE = 1;

    private static boolean deltaUpdate = true;

    private static boolean updateOnlyWifi = true;

    private static boolean updateAutoPopup = true;

    private static UmengUpdateListener updateListener;

    public static void setDeltaUpdate(boolean delta) {
        deltaUpdate = delta;
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void update(Context context) {
        Log.d(TAG, "update check (delta=" + deltaUpdate + ", onlyWifi=" + updateOnlyWifi
                + ", autoPopup=" + updateAutoPopup + "): no update service, answering no update");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener listener = updateListener;
                if (listener != null) {
                    listener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }

    /**
     * Shows the update offer of a response. This stand-in never offers an update, so a response
     * never reaches here from its own check and there is nothing to show.
     */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        Log.d(TAG, "showUpdateDialog: no update to show");
    }
}
