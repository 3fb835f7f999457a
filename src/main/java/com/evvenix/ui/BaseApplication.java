package com.evvenix.ui;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.evvenix.AppHolder;
import com.evvenix.base.AppContext;
import com.evvenix.base.UserManager;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * Base of the app's Application: makes the application context reachable through AppContext and
 * getAppContext(), and sets up the modules every screen relies on.
 */
public class BaseApplication extends Application {

    public static BaseApplication instance;

    protected Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        AppContext.getInstance().setContext(context);
    }

    /**
     * The application context; null before the application is created.
     */
    public static Context getAppContext() {
        return instance == null ? null : instance.getApplicationContext();
    }

    /**
     * The image loader's set-up for this application; null before the application is created.
     */
    public static ImageLoaderConfiguration getImageLoaderConfiguration() {
        return instance == null ? null : ImageLoaderConfiguration.createDefault(instance.getApplicationContext());
    }

    /**
     * Brings the request identity up to date with the stored login: the UserManager restores the
     * logged-in user from its preferences, and every request must carry that user's id and token
     * from the first one on. Call after the UserManager is registered on AppContext.
     */
    public void initBaseModules() {
        UserManager userManager = AppContext.getInstance().getUserManager();
        if (userManager != null && userManager.isLoggedIn()) {
            AppHolder.getInstance().setUserId(userManager.getMasterUser().getUser_id());
            AppHolder.getInstance().setToken(userManager.getMasterUser().getToken());
        } else {
            AppHolder.getInstance().setUserId("");
            AppHolder.getInstance().setToken("");
        }
    }

    /**
     * Name of the process this code runs in (the package name for the main process, e.g.
     * "pkg:pushservice" for the push process). Falls back to the package name when the system does
     * not list the process.
     */
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid && !TextUtils.isEmpty(process.processName)) {
                        return process.processName;
                    }
                }
            }
        }
        return context.getPackageName();
    }
}
