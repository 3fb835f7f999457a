package com.evvenix.anzoplayer.utils;

import android.content.Context;

/**
 * Action names of the app's own broadcasts.
 */
public class ActionUtils {

    /**
     * The action of the in-app message broadcast (unread dot, column and login refreshes). It is
     * the app's package name, so it stays private to each installed app; MainActivity listens for
     * it and the senders must use the same value.
     */
    public static String getMessageAction(Context context) {
        return context.getPackageName();
    }
}
