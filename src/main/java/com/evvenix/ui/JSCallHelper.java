package com.evvenix.ui;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls from the app into the page's JavaScript for sharing: the page describes what to share
 * (it answers through the bridge call "sharePage") and learns how the share ended. Also keeps the
 * screens that answer a page's feature checks (bridge call "checkFeature").
 */
public class JSCallHelper {

    /**
     * A screen that shows pages: told which page feature the page may show (e.g. its reply
     * button), so it can answer the page.
     */
    public interface PageFeatureListener {
        void handlePageFeture(String feture);
    }

    private static final List<PageFeatureListener> pageFeatureListeners = new ArrayList<PageFeatureListener>();

    public static synchronized void addPageFetureLitener(PageFeatureListener listener) {
        if (listener != null && !pageFeatureListeners.contains(listener)) {
            pageFeatureListeners.add(listener);
        }
    }

    public static synchronized void removePageFetureLitener(PageFeatureListener listener) {
        pageFeatureListeners.remove(listener);
    }

    static void notifyPageFeature(String feature) {
        List<PageFeatureListener> listeners;
        synchronized (JSCallHelper.class) {
            listeners = new ArrayList<PageFeatureListener>(pageFeatureListeners);
        }
        for (PageFeatureListener listener : listeners) {
            listener.handlePageFeture(feature);
        }
    }

    /**
     * Asks the page for its share content for platform (a ShareEnum.PlatformType name); the page
     * calls back androidInterface.callNative("sharePage", {...}).
     */
    public static void fetchShareInfo(WebView webView, String platform) {
        JSCallHelper_new.evaluate(webView, "getShareInfo", platform);
    }

    /**
     * Tells the page how sharing to platform ended (a ShareEnum.ActionType name: START, COMPLETE,
     * CANCEL, ERROR, ...).
     */
    public static void pushShareInfo(WebView webView, String platform, String action) {
        JSCallHelper_new.evaluate(webView, "onShareResult", platform, action);
    }
}
