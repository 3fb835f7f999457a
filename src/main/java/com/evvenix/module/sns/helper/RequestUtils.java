/*
 * Helpers for building a GET URL from ApiConfig.API_URL and a parameter map, and for debouncing
 * clicks. isFastClick and isFastClickWithin share one static lastClickTime, so a click accepted by
 * either method starts the window for both. Both are synchronized on the class, so concurrent
 * checks read and update the time one at a time.
 */
package com.evvenix.module.sns.helper;

import com.evvenix.base.ApiConfig;

import java.util.Iterator;
import java.util.Map;

/**
 * 网络请求工具类
 * 
 */
public class RequestUtils {

    private static long lastClickTime;

    /**
     * 判断两次点击的间隔，如果小于1.5秒,则认为是快速点击
     *
     * @return true:是，false:不是
     */
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // A rejected click does not update lastClickTime, so the window counts from the last
        // accepted click. Taps at 0, 1000 and 1600 ms accept the ones at 0 and 1600.
        if (time - lastClickTime < 1500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static String buildUrl(Map<String, String> urlparams) {
        String url = ApiConfig.API_URL;
        StringBuilder sb = new StringBuilder(url);
        Iterator iter = urlparams.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            // The first parameter gets "?" and later ones get "&"; if API_URL already contains
            // "?", every parameter gets "&". Keys and values go in as given, without URL encoding,
            // in the map's iteration order.
            if (sb.toString().contains("?")) {
                sb.append("&" + entry.getKey() + "=" + entry.getValue());
            } else {
                sb.append("?" + entry.getKey() + "=" + entry.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * 判断两次点击的间隔，如果小于某一个值,则认为是快速点击
     *
     * @param milliSecond 间隔毫秒
     * @return true:是，false:不是
     */
    public synchronized static boolean isFastClickWithin(long milliSecond) {
        // Zero or negative intervals fall back to 1500 ms, the same window isFastClick uses.
        if (milliSecond <= 0) {
            milliSecond = 1500;
        }

        long time = System.currentTimeMillis();
        if (time - lastClickTime < milliSecond) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

}
