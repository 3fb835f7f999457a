/*
 * Stand-in for the imread reader SDK (com.imread.reader.ReaderSdk), which no registry serves: it
 * keeps the login and recharge screens the app names for it and reads nothing.
 */
package com.imread.reader;

import android.content.Context;
import android.util.Log;

public class ReaderSdk {

    private final Context context;
    private String loginActivity;
    private String rechargeActivity;

    public ReaderSdk(Context context) {
        this.context = context;
    }

    /**
     * loginActivity and rechargeActivity are the class names of the app's screens the reader
     * would open; the other two values are the partner's keys.
     */
    public void init(String loginActivity, String rechargeActivity, String appId, String appKey) {
        this.loginActivity = loginActivity;
        this.rechargeActivity = rechargeActivity;
        Log.d("ReaderSdk", "init for " + (context == null ? null : context.getPackageName()) + ": login "
                + loginActivity + ", recharge " + rechargeActivity);
    }
}
