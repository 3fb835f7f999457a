/*
 * Reads the active network from ConnectivityManager to report whether one is connected, whether it
 * is Wi-Fi, and its generation as a short label. It can also show a toast when nothing is
 * connected. It also reads two playback flags from the PLAY_SETTING preferences. All network
 * checks go through getActiveNetwork, which returns null for a null context.
 */
package com.evvenix.support.component.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.evvenix.support.component.R;

/**
 * 网络状态。
 */
public class NetworkUtil {

    public static final String NETWORK_WIFI = "WIFI";
    public static final String NETWORK_2G = "2G";
    public static final String NETWORK_3G = "3G";
    public static final String NETWORK_4G = "4G";
    /**
     * Label for a cellular subtype not listed below, and for any other non-Wi-Fi connection type.
     */
    public static final String NETWORK_MOBILE = "MOBILE";

    /**
     * 视频播放设置；非 wifi 提示开关默认打开。
     */
    private static final String PLAY_SETTING = "PLAY_SETTING";
    /**
     * Two boolean keys in the PLAY_SETTING file, read below. Neither is written in this class.
     */
    private static final String KEY_NON_WIFI_PROMPT = "non_wifi_prompt";
    private static final String KEY_MOBILE_PLAY_CONFIRMED = "mobile_play_confirmed";

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        // The application context is used to get the service, so the caller's activity is not held
        // on to.
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * 是否有可用的网络连接。
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        // Same result as isNetworkAvailable.
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Only a connected network of type TYPE_WIFI counts. A connected cellular network returns
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 检查网络，没有网络时提示用户；返回是否有网络。
     */
    public static boolean checkNetwork(Context context) {
        boolean available = isNetworkAvailable(context);
        // The toast needs a context, so a null context just returns false silently.
        if (!available && context != null) {
            ToastUtil.showToast(context, context.getString(R.string.NETWORK_NOT_CONNECTED));
        }
        return available;
    }

    /**
     * 网络类型："WIFI"、"2G"、"3G"、"4G"，其他移动网络为 "MOBILE"，没有网络时为空串。
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // No active network, or one that is not yet connected, gives the empty string, which
        // buildUserAgent treats as "leave out".
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // Connection types that are neither Wi-Fi nor mobile, such as Ethernet, are reported as
        // "MOBILE".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_MOBILE;
        }
        // The cellular subtype decides the generation, e.g. HSPAP gives "3G" and LTE gives "4G".
        // Unknown or unlisted subtypes give "MOBILE".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            default:
                return NETWORK_MOBILE;
        }
    }

    /**
     * 用移动网络播放视频前是否要提示（播放设置，默认提示）。
     */
    public static boolean isNonWifiPromptEnabled(Context context) {
        // Defaults to true, so the prompt is on until the setting is stored as false.
        return context.getSharedPreferences(PLAY_SETTING, Context.MODE_PRIVATE).getBoolean(KEY_NON_WIFI_PROMPT, true);
    }

    /**
     * 用户是否已经同意用移动网络播放（播放设置，默认没有）。
     */
    public static boolean isMobilePlayConfirmed(Context context) {
        // Defaults to false until the user's consent is stored.
        return context.getSharedPreferences(PLAY_SETTING, Context.MODE_PRIVATE).getBoolean(KEY_MOBILE_PLAY_CONFIRMED, false);
    }
}
