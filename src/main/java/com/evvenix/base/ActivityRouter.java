package com.evvenix.base;

import android.app.Activity;
import android.os.Bundle;

import com.evvenix.support.component.util.ActivityLauncher;

import java.util.HashMap;

/**
 * Opens screens by route id. The application registers two tables:
 * <ul>
 * <li>user pages ("toMy"): screens of the account side other modules open, e.g. 0 login,
 * 1 user center, 2 web page, 3 game bind, 7 image pager, 9 main screen;</li>
 * <li>content pages ("fromMy"): content screens the personal center opens, e.g. 0 topic detail,
 * 1 user topics, 2 user comments, 3 news detail.</li>
 * </ul>
 * An id with no registered class starts nothing.
 */
public class ActivityRouter {

    /**
     * Route id of the login screen in the user page table. Login-gated actions open it with their
     * own request code and resume in onActivityResult.
     */
    public static final int PAGE_LOGIN = 0;

    private final HashMap<Integer, Class> contentPages = new HashMap<Integer, Class>();
    private final HashMap<Integer, Class> userPages = new HashMap<Integer, Class>();

    /**
     * Merges the tables into the registered ones; a repeated id replaces the earlier class.
     */
    public synchronized void registerRoutes(HashMap<Integer, Class> fromMy, HashMap<Integer, Class> toMy) {
        if (fromMy != null) {
            contentPages.putAll(fromMy);
        }
        if (toMy != null) {
            userPages.putAll(toMy);
        }
    }

    /**
     * Opens a user page (login, user center, web page, ...).
     */
    public void openUserPage(Activity activity, int pageId, Bundle bundle) {
        Class clazz = getUserPage(pageId);
        if (clazz != null && activity != null) {
            ActivityLauncher.startActivity(activity, clazz, bundle);
        }
    }

    /**
     * Opens a user page for a result; the result comes back to activity's onActivityResult with
     * requestCode.
     */
    public void openUserPageForResult(Activity activity, int pageId, Bundle bundle, int requestCode) {
        Class clazz = getUserPage(pageId);
        if (clazz != null && activity != null) {
            ActivityLauncher.startActivityForResult(activity, clazz, bundle, requestCode);
        }
    }

    /**
     * Opens a content page (topic detail, news detail, user topics, ...).
     */
    public void openContentPage(Activity activity, int pageId, Bundle bundle) {
        Class clazz = getContentPage(pageId);
        if (clazz != null && activity != null) {
            ActivityLauncher.startActivity(activity, clazz, bundle);
        }
    }

    public void openContentPageForResult(Activity activity, int pageId, Bundle bundle, int requestCode) {
        Class clazz = getContentPage(pageId);
        if (clazz != null && activity != null) {
            ActivityLauncher.startActivityForResult(activity, clazz, bundle, requestCode);
        }
    }

    private synchronized Class getUserPage(int pageId) {
        return userPages.get(pageId);
    }

    private synchronized Class getContentPage(int pageId) {
        return contentPages.get(pageId);
    }
}
