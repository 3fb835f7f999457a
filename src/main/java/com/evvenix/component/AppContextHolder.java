package com.evvenix.component;

import android.content.Context;

/**
 * The application context of the download module. Its screens call init with themselves; only the
 * application context is kept, so no screen is held after it closes.
 */
public class AppContextHolder {

    private static Context context;

    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
    }

    public static Context getContext() {
        return context;
    }
}
