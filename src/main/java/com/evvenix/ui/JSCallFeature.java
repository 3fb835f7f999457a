package com.evvenix.ui;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Which page calls the JavaScript bridge (JSCallHelper_new) answers for each kind of page.
 * <p>
 * The common calls (page title, share, image and video preview, login) work on every page. A
 * page type switches on further calls by name: features are what the page links to (e.g.
 * "openTopic", "openVideoSource"), extra features are actions of the user (e.g. "openUserCenter",
 * "downloadVideo", "reply"). Login-required features are switched on for logged-in users only: a
 * guest's call opens the login screen instead. A call that is neither common nor switched on for
 * the page's type is refused.
 */
public class JSCallFeature {

    public enum FeatureType {
        /**
         * A general web page (WebViewActivity).
         */
        TYPE_WEB_PLAY,
        /**
         * The H5 schedule of a match or competition.
         */
        TYPE_MATCH_DETAIL,
        /**
         * The body of a news item or topic (ContentDetail).
         */
        TYPE_NEWS
    }

    private static final Map<FeatureType, Set<String>> features = new EnumMap<FeatureType, Set<String>>(FeatureType.class);
    private static final Map<FeatureType, Set<String>> extraFeatures = new EnumMap<FeatureType, Set<String>>(FeatureType.class);
    private static final Map<FeatureType, Set<String>> loginRequiredFeatures = new EnumMap<FeatureType, Set<String>>(FeatureType.class);

    /**
     * Switches on the link calls names for pages of type (added to those already on).
     */
    public static synchronized void registerFeatures(FeatureType type, List<String> names) {
        add(features, type, names);
    }

    /**
     * Switches on the user-action calls names for pages of type.
     */
    public static synchronized void registerExtraFeatures(FeatureType type, List<String> names) {
        add(extraFeatures, type, names);
    }

    /**
     * Switches on the calls names for pages of type for logged-in users (replacing the names set
     * before for type); a guest's call opens the login screen.
     */
    public static synchronized void setLoginRequiredFeatures(FeatureType type, List<String> names) {
        if (type == null) {
            return;
        }
        loginRequiredFeatures.remove(type);
        add(loginRequiredFeatures, type, names);
    }

    static synchronized boolean isLoginRequired(FeatureType type, String name) {
        Set<String> set = type == null ? null : loginRequiredFeatures.get(type);
        return set != null && set.contains(name);
    }

    static synchronized boolean isEnabled(FeatureType type, String name) {
        if (type == null || name == null) {
            return false;
        }
        Set<String> set = features.get(type);
        if (set != null && set.contains(name)) {
            return true;
        }
        set = extraFeatures.get(type);
        return set != null && set.contains(name) || isLoginRequired(type, name);
    }

    private static void add(Map<FeatureType, Set<String>> map, FeatureType type, List<String> names) {
        if (type == null || names == null) {
            return;
        }
        Set<String> set = map.get(type);
        if (set == null) {
            set = new HashSet<String>();
            map.put(type, set);
        }
        set.addAll(names);
    }
}
