package com.evvenix.download.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evvenix.component.AppContextHolder;

/**
 * The network state the downloads depend on. Videos download freely on Wi-Fi only; on a mobile
 * network each download needs the user's go-ahead (VideoDownloadCallback.onNotWifi).
 */
public class NetworkStatus {

    private static NetworkInfo activeNetwork() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Connected, but not through Wi-Fi, where downloads wait for the user's go-ahead.
     */
    public static boolean isMobileWithWifiOnly() {
        return isConnected() && !isWifiConnected();
    }
}
