/*
 * Supplies the package-name broadcast action, soft keyboard and full-screen toggles, and device
 * facts (version, channel, device id, CPU, operator, MAC and IP address) for reports and the web
 * user agent. The device lookups catch their failures and return an empty string instead of null,
 * so callers can append results directly. buildUserAgent combines getVersionName with
 * NetworkUtil.getNetworkType. getMacAddress tries getWifiMacAddress first and falls back to
 * getLocalMacAddress. isLandscape reads the shared AppContext instead of taking a context.
 */
package com.evvenix.support.component.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.evvenix.base.AppContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 应用内广播的 action、软键盘与全屏切换，以及上报和网页 UA 用到的设备信息。
 */
public class BroadcastActions {

    /**
     * 应用内消息广播的 action（登录、退出、未读消息、订阅更新都用它，靠 extra 区分），
     * 取应用包名，MainActivity 接收。
     */
    public static String getMessageAction(Context context) {
        // getMessageAction and getPackageName return the same string, so either can build or
        // filter these broadcasts.
        return context.getPackageName();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Focus comes first because the input method only serves the focused view. SHOW_IMPLICIT
        // marks the request as not explicitly made by the user, so the system may still ignore it.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding works through the view's window token, so any attached view of the window
            // will do. Flags 0 hides the keyboard however it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 当前是否横屏。
     */
    public static boolean isLandscape() {
        // Returns false while AppContext has no context yet.
        Context context = AppContext.getInstance().getContext();
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void enterFullScreen(Activity activity) {
        if (activity != null) {
            // FLAG_FULLSCREEN hides the status bar until exitFullScreen clears the same flag on
            // the same activity.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void exitFullScreen(Activity activity) {
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks only for basic package info. Any failure, such as a missing package,
            // gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 渠道名：清单里 meta-data UMENG_CHANNEL 的值，没有时为空串。
     */
    public static String getChannel(Context context) {
        try {
            // Without GET_META_DATA the returned info carries no metaData at all.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("UMENG_CHANNEL");
                if (channel != null) {
                    // String.valueOf also turns non-string meta-data into text, e.g. an integer
                    // 360 becomes "360".
                    return String.valueOf(channel);
                }
            }
        } catch (Exception e) {
            // no meta-data
        }
        return "";
    }

    /**
     * 网页使用的 UA：在 WebView 默认 UA 后面加上应用标识、版本号和网络类型，网页据此认出客户端。
     */
    public static String buildUserAgent(Context context, String userAgent) {
        // A null default UA starts the builder empty. With a connection the result reads "<ua>
        // evvenix/<versionName> (<package>) NetType/WIFI". When getVersionName fails, the version
        // part is empty.
        StringBuilder builder = new StringBuilder(userAgent == null ? "" : userAgent);
        builder.append(" evvenix/").append(getVersionName(context));
        builder.append(" (").append(context.getPackageName()).append(")");
        String networkType = NetworkUtil.getNetworkType(context);
        // getNetworkType returns "" without a connection, and then the NetType part is left out
        // entirely.
        if (!TextUtils.isEmpty(networkType)) {
            builder.append(" NetType/").append(networkType);
        }
        return builder.toString();
    }

    /**
     * 设备标识：IMEI，取不到（没有权限或没有电话模块）时用 ANDROID_ID。
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getDeviceId can throw a SecurityException without the phone-state permission.
                // The catch resets imei to null so the ANDROID_ID fallback below still runs.
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            imei = null;
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The null check means the result is never null, even when ANDROID_ID is missing.
        return imei == null ? "" : imei;
    }

    /**
     * CPU 型号：/proc/cpuinfo 的 Hardware（或 model name）一行，读不到时用 Build.HARDWARE。
     */
    public static String getCpuInfo() {
        BufferedReader reader = null;
        try {
            // /proc/cpuinfo holds lines of the form "key : value".
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // The first line starting with either key wins, whichever appears first in the
                // file. Its text after the first colon is trimmed, e.g. "Hardware\t: ABC123" gives
                // "ABC123". A matching line without a colon is skipped.
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    int index = line.indexOf(':');
                    if (index >= 0) {
                        return line.substring(index + 1).trim();
                    }
                }
            }
        } catch (Exception e) {
            // fall back below
        } finally {
            // The finally block also runs after the early return inside the loop, so the reader is
            // closed on every path.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        // This fallback is reached when the file can't be read or no line matched.
        return Build.HARDWARE == null ? "" : Build.HARDWARE;
    }

    /**
     * 运营商名称，没有 SIM 卡时为空串。
     */
    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator name can be empty rather than null, and then "" is returned as it is.
            if (tm != null && tm.getNetworkOperatorName() != null) {
                return tm.getNetworkOperatorName();
            }
        } catch (Exception e) {
            // no telephony
        }
        return "";
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getWifiMacAddress(Context context) {
        try {
            // The application context is used to get WifiManager, so the service does not hold on
            // to the caller's activity.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();
                // Newer Android versions report a fixed placeholder here instead of the real
                // address, and getMacAddress checks for it.
                if (info != null && info.getMacAddress() != null) {
                    return info.getMacAddress();
                }
            }
        } catch (Exception e) {
            // no wifi service
        }
        return "";
    }

    /**
     * 第一块有硬件地址的网卡（优先 wlan0、eth0）的 MAC 地址。
     */
    public static String getLocalMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            NetworkInterface chosen = null;
            // The first interface with a non-empty hardware address is kept, but a later wlan0 or
            // eth0 replaces it and ends the scan. Example: [lo (no address), rmnet0, wlan0] picks
            // wlan0, while [rmnet0, usb0] picks rmnet0.
            for (NetworkInterface networkInterface : interfaces) {
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) {
                    continue;
                }
                String name = networkInterface.getName();
                if ("wlan0".equals(name) || "eth0".equals(name)) {
                    chosen = networkInterface;
                    break;
                }
                if (chosen == null) {
                    chosen = networkInterface;
                }
            }
            if (chosen != null) {
                StringBuilder builder = new StringBuilder();
                // Each byte becomes two lowercase hex digits joined by colons. %02x formats a byte
                // as unsigned, so -1 becomes "ff".
                for (byte b : chosen.getHardwareAddress()) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    builder.append(String.format("%02x", b));
                }
                return builder.toString();
            }
        } catch (Exception e) {
            // no interfaces
        }
        return "";
    }

    /**
     * 本机的 MAC 地址：有 wifi 的取 wifi 网卡的，否则取第一块有硬件地址的网卡的；取不到时为空串。
     */
    public static String getMacAddress(Context context) {
        String mac = getWifiMacAddress(context);
        // An empty Wi-Fi MAC, or the placeholder that hides the real address, falls back to
        // scanning the network interfaces.
        return TextUtils.isEmpty(mac) || "02:00:00:00:00:00".equals(mac) ? getLocalMacAddress() : mac;
    }

    /**
     * 当前连接的 wifi 名称（去掉引号），取不到时为空串。
     */
    public static String getWifiName(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info != null && info.getSSID() != null) {
                    // The SSID comes wrapped in double quotes when it is UTF-8 text. Every quote
                    // character is removed, so "\"Home\"" gives Home.
                    return info.getSSID().replace("\"", "");
                }
            }
        } catch (Exception e) {
            // no wifi service
        }
        return "";
    }

    /**
     * 本机第一个非回环的 IPv4 地址，没有时为空串。
     */
    public static String getMobileIpAddress() {
        try {
            // Interfaces and their addresses are walked in enumeration order, skipping IPv6 and
            // loopback. A null interface enumeration throws inside Collections.list, and the catch
            // turns that into "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces
        }
        return "";
    }
}
