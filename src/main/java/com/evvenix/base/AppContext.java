package com.evvenix.base;

import android.content.Context;

/**
 * Process-wide holder of the application context and of the modules the application registers.
 */
public class AppContext {

    private static final AppContext instance = new AppContext();

    private Context context;

    public static AppContext getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
