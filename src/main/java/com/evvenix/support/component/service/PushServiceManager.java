package com.evvenix.support.component.service;

import android.content.Context;

import com.evvenix.base.AppContext;
import com.evvenix.base.UserManager;
import com.igexin.sdk.PushManager;

/**
 * Starts the push service (Getui) for this process and, when an account is logged in, binds the
 * push alias to its user id so pushes addressed to the user arrive here. Started only once.
 */
public class PushServiceManager {

    private static PushServiceManager instance;

    private boolean started;

    public static synchronized PushServiceManager getInstance() {
        if (instance == null) {
            instance = new PushServiceManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (started) {
            return;
        }
        started = true;
        PushManager.getInstance().initialize(context);
        UserManager userManager = AppContext.getInstance().getUserManager();
        if (userManager != null && userManager.isLoggedIn()) {
            PushManager.getInstance().bindAlias(context, userManager.getLoginUserId());
        }
    }
}
