package com.evvenix.base;

import android.content.Context;

/**
 * The game server the account plays on, picked from the app's configuration for the current api
 * environment (ChangeEnvironmentActivity). It is kept across launches.
 */
public class ServerConfig {

    private static final String PREFS_NAME = "server_config";
    private static final String KEY_SERVER_NAME = "server_name";

    private static String serverName;

    public static synchronized void setServerName(String name) {
        serverName = name;
        Context context = AppContext.getInstance().getContext();
        if (context != null) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(KEY_SERVER_NAME, name).apply();
        }
    }

    public static synchronized String getServerName() {
        if (serverName == null) {
            Context context = AppContext.getInstance().getContext();
            if (context != null) {
                serverName = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_SERVER_NAME, "");
            }
        }
        return serverName;
    }
}
