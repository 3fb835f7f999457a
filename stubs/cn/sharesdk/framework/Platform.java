/*
 * Stand-in for a ShareSDK sign-in platform (cn.sharesdk.framework.Platform: QQ, WeChat, Weibo). The
 * platforms' apps and servers can't be had here: the account signed in on the device for a
 * platform is a setting, the SharedPreferences file "sharesdk_accounts" with keys "<name>.userId",
 * "<name>.token", "<name>.userName" and "<name>.userIcon" (name as getPlatform takes it, e.g.
 * "QQ.userId"). showUser() authorizes with that account and reports to the listener on the main
 * thread, as the real SDK does once the platform's app returns: onComplete with the account in
 * getDb(), or onCancel when no account is set (the user backed out of the platform's app).
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    /** The action of showUser(): sign in and read the account. */
    public static final int ACTION_USER_INFOR = 8;

    private static final String PREFS = "sharesdk_accounts";

    private final Context context;

    private final String name;

    private final PlatformDb db = new PlatformDb();

    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                String userId = prefs.getString(name + ".userId", null);
                if (listener == null) {
                    return;
                }
                if (userId == null || userId.length() == 0) {
                    listener.onCancel(Platform.this, ACTION_USER_INFOR);
                    return;
                }
                db.set(userId, prefs.getString(name + ".token", ""), prefs.getString(name + ".userName", ""),
                        prefs.getString(name + ".userIcon", ""));
                HashMap<String, Object> result = new HashMap<String, Object>();
                result.put("nickname", db.getUserName());
                result.put("figureurl_qq_2", db.getUserIcon());
                listener.onComplete(Platform.this, ACTION_USER_INFOR, result);
            }
        });
    }
}
