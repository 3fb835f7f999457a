/*
 * Creates a ReaderSdk and initialises it with the class names of a login and a recharge activity;
 * any Throwable from the constructor or init() is swallowed.
 */
package com.evvenix.report;

import android.content.Context;

import com.imread.reader.ReaderSdk;

public class SdkLauncher {

    private static ReaderSdk sdk;

    private static String loginActivityName="com.evvenix.module.user.account.WoquBlankLoginActivity";
    private static String rechargeActivityName="com.evvenix.wallet.ui.activity.OpenSdkRechargeActivity";

    public static void initSdk(Context context){
        try {
            sdk = new ReaderSdk(context);
            sdk.init(loginActivityName,rechargeActivityName,"","");
        } catch (Throwable ignored) {

        }
    }
}
