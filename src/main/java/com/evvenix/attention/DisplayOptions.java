package com.evvenix.attention;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class DisplayOptions {
    public static DisplayImageOptions defaultOptions = null;

    public static DisplayImageOptions getDefaultOptions(Context context) {
        if (defaultOptions == null) {
            // Built on the first call and then shared by every later caller.
            defaultOptions = new DisplayImageOptions.Builder()
                    .a(true)
                    .b(true)
                    .a(R.drawable.game_default_error)
                    .b(R.drawable.game_default_error)
                    .e(R.drawable.game_default_error)
                    .build();
        }
        return defaultOptions;
    }

    /**
     * Unlike the default options, this one and avatarOptions are built when the class loads.
     */
    public static final DisplayImageOptions errorOptions = new DisplayImageOptions.Builder()
            .a(true)
            .b(true)
            .a(R.drawable.game_default_error_new)
            .b(R.drawable.game_default_error_new)
            .e(R.drawable.game_default_error)
            .build();

    /**
     * Every image slot set here uses the same not-logged-in avatar drawable.
     */
    public static final DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .a(true)
            .b(true)
            .a(R.drawable.unlogin_avatar)
            .b(R.drawable.unlogin_avatar)
            .e(R.drawable.unlogin_avatar)
            .build();
}
