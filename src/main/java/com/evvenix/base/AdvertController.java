package com.evvenix.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvenix.advert.activity.AdvertManager;
import com.evvenix.advert.model.AdvertInfo;
import com.evvenix.support.lib.ucm.UcmManager;
import com.evvenix.ui.BaseActivity;

/**
 * Tracks whether a full-screen advert is covering the current screen. While it is, screens hold
 * back work that should follow the advert (MainActivity's report); BaseActivity.advertShowFinsh
 * marks the end.
 * <p>
 * The first screen that comes up in a launch of the app shows the cached splash advert
 * (AdvertManager.showSplash); a tap on an advert opens its target (handleAdvertClick).
 */
public class AdvertController {

    /** Remote config: seconds the splash advert shows (3 when the config has none). */
    public static final String CONFIG_SPLASH_TIME = "f_advert_splash_time";
    private static final int DEFAULT_SPLASH_TIME = 3;

    /** AdvertInfo jump types. */
    public static final String JUMP_INNER_URL = "inner_url";
    public static final String JUMP_DOWNLOAD = "download";
    public static final String JUMP_OUTER_URL = "outer_url";

    /** Route id of the in-app web page (ActivityRouter user pages). */
    private static final int PAGE_WEB = 2;

    private volatile boolean advertShowing = false;
    private int splashTime = DEFAULT_SPLASH_TIME;
    private Application launch;

    public boolean isAdvertShowing() {
        return advertShowing;
    }

    public void setAdvertShowing(boolean advertShowing) {
        this.advertShowing = advertShowing;
    }

    /**
     * Whether the splash advert's window is up; it covers the screen like any advert.
     */
    public void setSplashShowing(boolean showing) {
        setAdvertShowing(showing);
    }

    public void setSplashTime(int seconds) {
        this.splashTime = seconds;
    }

    public int getSplashTime() {
        return splashTime;
    }

    /**
     * An integer of the remote config; when the config has none, the default this controller
     * knows for key (CONFIG_SPLASH_TIME: 3), else 0.
     */
    public int getIntConfig(String key) {
        int fallback = CONFIG_SPLASH_TIME.equals(key) ? DEFAULT_SPLASH_TIME : 0;
        String value = UcmManager.getInstance().getConfig(key);
        if (TextUtils.isEmpty(value)) {
            return fallback;
        }
        try {
            int number = Integer.parseInt(value.trim());
            return number > 0 ? number : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Called as each screen comes up: the first screen of a launch shows the splash advert.
     */
    public void onScreenResumed(BaseActivity activity) {
        Application application = activity.getApplication();
        if (application == null || application == launch) {
            return;
        }
        launch = application;
        AdvertManager.showSplash(activity);
    }

    /**
     * A target the app can open at once: a web address.
     */
    public static boolean canOpenDirectly(String target) {
        return !TextUtils.isEmpty(target) && (target.startsWith("http://") || target.startsWith("https://"));
    }

    /**
     * Opens what a tap on the advert leads to: a page in the app's web page (inner_url), the
     * download of an apk (download) or a browser (outer_url). Other jump types open nothing.
     */
    public void handleAdvertClick(Activity activity, AdvertInfo advert) {
        if (activity == null || advert == null || !canOpenDirectly(advert.getJumpTarget())) {
            return;
        }
        String target = advert.getJumpTarget();
        if (JUMP_INNER_URL.equals(advert.getJumpType())) {
            Bundle bundle = new Bundle();
            bundle.putString("url", target);
            AppContext.getInstance().getActivityRouter().openUserPage(activity, PAGE_WEB, bundle);
        } else if (JUMP_DOWNLOAD.equals(advert.getJumpType())) {
            if (AppContext.getInstance().getApkDownloadManager() != null) {
                AppContext.getInstance().getApkDownloadManager().download(activity, target, advert.getTitle());
            }
        } else if (JUMP_OUTER_URL.equals(advert.getJumpType())) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
            } catch (Exception e) {
                // no browser
            }
        }
    }
}
