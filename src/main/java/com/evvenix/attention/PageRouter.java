/*
 * Maps integer page ids to activity classes in two registries, main pages and secondary pages, and
 * starts the registered class through ActivityLauncher with a Bundle, optionally for a result.
 * Classes must be registered with registerClasses before any open call finds them; an unregistered
 * id is ignored without error. The router is a lazily created process-wide singleton.
 */
package com.evvenix.attention;

import android.app.Activity;
import android.os.Bundle;

import com.evvenix.support.component.util.ActivityLauncher;

import java.util.HashMap;

public class PageRouter {

    /**
     * Ids are keys into both registries, so one id may name different classes in each.
     */
    public static final int PAGE_ID_0 = 0;
    public static final int PAGE_ID_1 = 1;
    public static final int PAGE_ID_2 = 2;
    public static final int PAGE_ID_3 = 3;
    public static final int PAGE_ID_4 = 4;
    public static final int PAGE_ID_5 = 5;
    public static final int PAGE_ID_6 = 6;
    public static final int PAGE_ID_7 = 7;

    private static volatile PageRouter instance;
    private HashMap<Integer, Class> activityClasses = new HashMap<Integer, Class>();
    private HashMap<Integer, Class> secondaryClasses = new HashMap<Integer, Class>();

    public static PageRouter getInstance() {
        if (instance == null) {
            synchronized (PageRouter.class) {
                if (instance == null) {
                    instance = new PageRouter();
                }
            }
        }
        return instance;
    }

    // 注册Activity
    public void registerClasses(HashMap<Integer, Class> activityClasses, HashMap<Integer, Class> secondaryClasses) {
        // Merges: a later registration replaces the class for an id already present and keeps the
        // rest. Both maps must be non-null.
        this.activityClasses.putAll(activityClasses);
        this.secondaryClasses.putAll(secondaryClasses);
    }

    /**
     * 打开Activity
     */
    public void openActivity(Activity activity, int pageId, Bundle bundle) {
        // Looks only in the main registry; an id registered only as a secondary page does nothing
        // here.
        Class clazz = activityClasses.get(pageId);
        if (clazz != null) {
            ActivityLauncher.startActivity(activity, clazz, bundle);
        }
    }

    /**
     * 打开Activity
     */
    public void openActivityForResult(Activity activity, int pageId, Bundle bundle, int requestCode) {
        Class clazz = activityClasses.get(pageId);
        if (clazz != null) {
            ActivityLauncher.startActivityForResult(activity, clazz, bundle, requestCode);
        }
    }

    /**
     * 打开二次页面
     */
    public void openSecondary(Activity activity, int pageId, Bundle bundle) {
        Class clazz = secondaryClasses.get(pageId);
        if (clazz != null) {
            ActivityLauncher.startActivity(activity, clazz, bundle);
        }
    }

    /**
     * 打开二次页面
     */
    public void openSecondaryForResult(Activity activity, int pageId, Bundle bundle,
                                       int requestCode) {
        Class clazz = secondaryClasses.get(pageId);
        if (clazz != null) {
            ActivityLauncher.startActivityForResult(activity, clazz, bundle, requestCode);
        }
    }

}
