/*
 * Starts and finishes activities from one place. The class and class-name overloads build an
 * explicit intent through buildIntent, and name lookups go through findClass. Every path ends in a
 * call guarded against null arguments. A missing target activity or class is logged and the call
 * returns quietly instead of throwing, so callers get no sign of failure beyond the log.
 */
package com.evvenix.support.component.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * 启动和关闭页面的统一入口。bundle 可以为 null。
 */
public class ActivityLauncher {

    private static final String TAG = "ActivityLauncher";

    public static void startActivity(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return;
        }
        try {
            // ActivityNotFoundException is caught here so an intent that no installed activity can
            // handle does not crash the caller.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + intent, e);
        }
    }

    public static void startActivity(Activity activity, Class<?> clazz) {
        startActivity(activity, clazz, null);
    }

    public static void startActivity(Activity activity, Class<?> clazz, Bundle bundle) {
        if (activity == null || clazz == null) {
            return;
        }
        startActivity(activity, buildIntent(activity, clazz, bundle));
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        if (activity == null || intent == null) {
            return;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + intent, e);
        }
    }

    public static void startActivityForResult(Activity activity, Class<?> clazz, int requestCode) {
        startActivityForResult(activity, clazz, null, requestCode);
    }

    public static void startActivityForResult(Activity activity, Class<?> clazz, Bundle bundle, int requestCode) {
        if (activity == null || clazz == null) {
            return;
        }
        startActivityForResult(activity, buildIntent(activity, clazz, bundle), requestCode);
    }

    /**
     * 按类名启动页面；类不存在时什么也不做。
     */
    public static void startActivityByClassName(Activity activity, String className, Bundle bundle) {
        // An unknown or empty class name gives null from findClass, so nothing is started.
        Class<?> clazz = findClass(className);
        if (clazz != null) {
            startActivity(activity, clazz, bundle);
        }
    }

    public static void startActivityForResultByClassName(Activity activity, String className, Bundle bundle, int requestCode) {
        Class<?> clazz = findClass(className);
        if (clazz != null) {
            startActivityForResult(activity, clazz, bundle, requestCode);
        }
    }

    /**
     * 启动页面并使用指定的进入/退出动画；flags 为附加到 Intent 上的标志位（0 表示没有）。
     */
    public static void startActivityWithAnim(Activity activity, Class<?> clazz, Bundle bundle, int flags,
                                             int enterAnim, int exitAnim) {
        if (activity == null || clazz == null) {
            return;
        }
        Intent intent = buildIntent(activity, clazz, bundle);
        // A flags value of 0 leaves the intent's flags as buildIntent made them.
        if (flags != 0) {
            intent.addFlags(flags);
        }
        startActivity(activity, intent);
        // The transition is set right after the start call, which is when the platform applies it
        // to the activity just launched.
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    public static void finishActivity(Activity activity) {
        // The isFinishing check keeps a second call during the same close from finishing the
        // activity again.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 设置返回结果（extras 为返回数据，可以为 null）后关闭页面。
     */
    public static void finishActivity(Activity activity, int resultCode, Bundle extras) {
        if (activity != null && !activity.isFinishing()) {
            // With no extras the result carries a null data intent, so the receiver gets only
            // resultCode.
            Intent data = null;
            if (extras != null) {
                data = new Intent();
                data.putExtras(extras);
            }
            // The result is set before finish so it is delivered with the close.
            activity.setResult(resultCode, data);
            activity.finish();
        }
    }

    private static Intent buildIntent(Activity activity, Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(activity, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    private static Class<?> findClass(String className) {
        if (className == null || className.length() == 0) {
            return null;
        }
        try {
            // Class.forName needs the fully qualified, package-qualified class name; a short name
            // is not found and gives null below.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "no class " + className);
            return null;
        }
    }
}
