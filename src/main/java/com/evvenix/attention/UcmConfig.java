/*
 * Wraps the shared UcmManager configuration store in a lazily created singleton. init2 initializes
 * the store with a context and then registers "0" as the default for each of the eight key
 * constants. addDefault and getConfig2 pass a single key straight through to the same store.
 */
package com.evvenix.attention;

import android.content.Context;

import com.evvenix.support.lib.ucm.UcmManager;

/**
 * UCM工具类
 *
 */
public class UcmConfig {

    /*我的钱包*/
    public final static String KEY_ESPORTS_MY_WALLET = "g_esports_my_wallet";
    /*我的商店*/
    public final static String KEY_ESPORTS_MY_STORE = "g_esports_my_store";

    /*任务*/
    public final static String KEY_CONFIG_TASK = "g_config_task";

    /*宝豆显示*/
    public final static String KEY_BAODOU_SHOW = "g_baodoushow";

    /*掌豆显示*/
    public final static String KEY_ZHANGDOU_SHOW = "g_zhangdoushow";

    /*商店*/
    public final static String KEY_CONFIG_STORE = "g_config_store";

    /*我的钱包详情*/
    public final static String KEY_WALLET_DETAIL_WEB = "g_walletDetailWeb";

    /*邀请*/
    public final static String KEY_USER_INVITE = "f_config_user_invite";

    private static UcmConfig instance = null;

    public synchronized static UcmConfig getInstance() {
        if (instance == null) {
            instance = new UcmConfig();

        }

        return instance;
    }


    private UcmConfig() {

    }

    /**
     * Initializes the store first and registers the built-in defaults after it. Every call repeats
     * both steps.
     */
    public void init2(Context context) {
        UcmManager.getInstance().init(context);
        addDefaultValues();
    }

    private void addDefaultValues() {
        UcmManager.getInstance().addDefaultMap(KEY_ESPORTS_MY_WALLET, "0");
        UcmManager.getInstance().addDefaultMap(KEY_ESPORTS_MY_STORE, "0");

        UcmManager.getInstance().addDefaultMap(KEY_CONFIG_TASK, "0");
        UcmManager.getInstance().addDefaultMap(KEY_BAODOU_SHOW, "0");
        UcmManager.getInstance().addDefaultMap(KEY_ZHANGDOU_SHOW, "0");
        UcmManager.getInstance().addDefaultMap(KEY_CONFIG_STORE, "0");
        UcmManager.getInstance().addDefaultMap(KEY_WALLET_DETAIL_WEB, "0");
        UcmManager.getInstance().addDefaultMap(KEY_USER_INVITE, "0");
    }

    /**
     * Registers a default for one more key alongside the built-in ones. It goes straight to the
     * store without calling init2.
     */
    public void addDefault(String defaultkey, String defaultValue) {
        UcmManager.getInstance().addDefaultMap(defaultkey, defaultValue);
    }

    /**
     * Returns whatever UcmManager reports for the key, with no default of its own applied here.
     */
    public String getConfig2(String key) {
        return UcmManager.getInstance().getConfig(key);
    }


}
