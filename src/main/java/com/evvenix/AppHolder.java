package com.evvenix;

import android.content.Context;

import com.evvenix.base.AppContext;

/**
 * Identity of the current session that every request carries: the logged-in user's id and token,
 * the device id the server issued and the extra login data. UserManager and DeviceIdManager keep
 * it up to date.
 */
public class AppHolder {

    private static final AppHolder instance = new AppHolder();

    private volatile String userId = "";
    private volatile String token = "";
    private volatile String deviceId = "";
    private volatile String loginExtra = "";

    public static AppHolder getInstance() {
        return instance;
    }

    /**
     * The application context (the one AppContext holds).
     */
    public Context getContext() {
        return AppContext.getInstance().getContext();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId == null ? "" : deviceId;
    }

    public String getLoginExtra() {
        return loginExtra;
    }

    public void setLoginExtra(String loginExtra) {
        this.loginExtra = loginExtra == null ? "" : loginExtra;
    }
}
