/*
 * Wraps the Umeng analytics, update and feedback SDKs in static calls, and adds a cache read
 * through CacheDao. Page tracking reports each Activity or Fragment by its simple class name, so
 * every instance of one class counts under the same page name. Each start call needs its matching
 * end call.
 */
package com.evvenix;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evvenix.cache.CacheDao;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.util.NetworkUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UmengHelper {

    public static void updateOnlineConfig(Context context) {
        MobclickAgent.updateOnlineConfig(context);
    }

    /**
     * Pairs the page start with MobclickAgent.onResume. onContextPageEnd pairs the end with
     * onPause, so the two belong at matching lifecycle points.
     */
    public static void onContextPageStart(Context context) {
        MobclickAgent.onPageStart(context.getClass().getSimpleName());
        MobclickAgent.onResume(context);
    }

    public static void onContextPageEnd(Context context) {
        MobclickAgent.onPageEnd(context.getClass().getSimpleName());
        MobclickAgent.onPause(context);
    }

    public static void onFragmentPageStart(Fragment fragment) {
        MobclickAgent.onPageStart(fragment.getClass().getSimpleName());
    }

    public static void onFragmentPageEnd(Fragment fragment) {
        MobclickAgent.onPageEnd(fragment.getClass().getSimpleName());
    }

    /**
     * Requests an update check and registers a listener that shows the update dialog only for
     * status 0; other statuses are ignored. The listener is a global setting, so this call
     * replaces any listener set by checkUpdateWithPrompt.
     */
    public static void checkUpdate(final Context context) {
        UmengUpdateAgent.setDeltaUpdate(false);
        UmengUpdateAgent.update(context);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0:
                        UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                        break;
                }
            }
        });
    }

    /**
     * Turns off the SDK's own popup so that the listener alone reacts. Statuses 0 and 2 show the
     * update dialog, 1 toasts that the app is already up to date, 3 toasts the no-network message,
     * and any other status does nothing.
     */
    public static void checkUpdateWithPrompt(final Context context) {
        UmengUpdateAgent.setDeltaUpdate(false);
        UmengUpdateAgent.update(context);
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0:
                        UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                        break;
                    case 1:
                        ToastUtil.showToast(context, "已经是最新的了");
                        break;
                    case 2:
                        UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                        break;
                    case 3:
                        ToastUtil.showToast(context, context.getString(com.evvenix.support.component.R.string.NETWORK_NOT_CONNECTED));
                        break;
                }
            }
        });
    }

    public static void openFeedback(Context context) {
        FeedbackAgent agent = new FeedbackAgent(context);
        agent.startFeedbackActivity();
    }

    /**
     * Returns null without touching the cache when there is no network. Otherwise it returns the
     * entry CacheDao holds for apiName within ttlSeconds. If that entry is null or empty, it
     * stores "" under the key and returns "". A null apiName throws at toString.
     */
    public static String fetchWithCache(String apiName, int ttlSeconds, Context context) {
        String result = null;
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return result;
        }
        String key = apiName.toString();
        result = CacheDao.getCacheWithin(key, ttlSeconds, context);
        if (TextUtils.isEmpty(result)) {
            result = "";
            if (result != null) {
                CacheDao.putCache(key, result, context);
            }
        }
        return result;
    }

}
