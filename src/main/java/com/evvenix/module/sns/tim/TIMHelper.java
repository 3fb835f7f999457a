package com.evvenix.module.sns.tim;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.evvenix.base.AppContext;
import com.evvenix.corelib.GameApplication;
import com.evvenix.module.sns.tim.message.NotificationHelper;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;

/**
 * Keeps the IM login in step with the app account. The IM identity is the signed-in user's id
 * (ChatNewActivity sends the same id as its own im_id). Login and logout are announced to the chat
 * screens with the local broadcasts ACTION_LOGIN and ACTION_LOGOUT.
 */
public class TIMHelper {

    private static final String TAG = "TIMHelper";

    public static final String ACTION_LOGIN = "com.evvenix.im.action.LOGIN";

    public static final String ACTION_LOGOUT = "com.evvenix.im.action.LOGOUT";

    private static TIMHelper instance;

    /**
     * The identity whose login is under way, or null. A second login for it is not started.
     */
    private String pendingLogin;

    /**
     * Every new message goes to NotificationHelper, which posts a notification while the app is in
     * the background. The messages are not consumed, so the screens' listeners get them too.
     */
    private TIMHelper() {
        TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> messages) {
                Context context = AppContext.getInstance().getContext();
                for (TIMMessage message : messages) {
                    NotificationHelper.showNotification(message, context);
                }
                return false;
            }
        });
    }

    public static synchronized TIMHelper getInstance() {
        if (instance == null) {
            instance = new TIMHelper();
        }
        return instance;
    }

    /**
     * True when IM is logged in as the signed-in user. After an account switch this is false until
     * the new user's login is done.
     */
    public boolean isLoggedIn() {
        String userId = getAccountUserId();
        return !TextUtils.isEmpty(userId) && userId.equals(TIMManager.getInstance().getLoginUser());
    }

    /**
     * True while one of the app's screens is resumed (GameApplication counts them).
     */
    public boolean isForeground() {
        Context context = AppContext.getInstance().getContext();
        return context != null && context.getApplicationContext() instanceof GameApplication
                && ((GameApplication) context.getApplicationContext()).getActivityCount() > 0;
    }

    /**
     * Logs IM in as the signed-in user; does nothing without one, or while that login is already
     * under way. Success sends ACTION_LOGIN.
     */
    public void login() {
        final String userId = getAccountUserId();
        if (TextUtils.isEmpty(userId)) {
            Log.d(TAG, "no signed-in user, IM login skipped");
            return;
        }
        synchronized (this) {
            if (userId.equals(pendingLogin)) {
                return;
            }
            pendingLogin = userId;
        }
        TIMManager.getInstance().login(userId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                clearPending(userId);
                Log.e(TAG, "IM login failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess() {
                clearPending(userId);
                Log.d(TAG, "IM login ok: " + userId);
                sendLocalBroadcast(ACTION_LOGIN);
            }
        });
    }

    /**
     * Logs IM out when it is logged in or a login is under way (the logout then follows that
     * login). Success sends ACTION_LOGOUT.
     */
    public void logout() {
        boolean loginPending;
        synchronized (this) {
            loginPending = pendingLogin != null;
            pendingLogin = null;
        }
        if (TIMManager.getInstance().getLoginUser() == null && !loginPending) {
            return;
        }
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "IM logout failed: " + code + " " + desc);
            }

            @Override
            public void onSuccess() {
                sendLocalBroadcast(ACTION_LOGOUT);
            }
        });
    }

    /**
     * Brings the IM login in line with the account, as screens do when they come back to the
     * front: logs in when a user is signed in but IM is not logged in as that user, and logs out
     * when nobody is signed in but IM still is.
     */
    public void refresh() {
        if (!TextUtils.isEmpty(getAccountUserId())) {
            if (!isLoggedIn()) {
                login();
            }
        } else if (TIMManager.getInstance().getLoginUser() != null) {
            logout();
        }
    }

    private synchronized void clearPending(String userId) {
        if (userId.equals(pendingLogin)) {
            pendingLogin = null;
        }
    }

    /**
     * The signed-in user's id, or "" when nobody is signed in.
     */
    private String getAccountUserId() {
        if (AppContext.getInstance().getUserManager() == null) {
            return "";
        }
        return AppContext.getInstance().getUserManager().getLoginUserId();
    }

    private void sendLocalBroadcast(String action) {
        Context context = AppContext.getInstance().getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        }
    }
}
