package com.evvenix.ui;

import android.app.Application;
import android.content.Context;

import com.evvenix.base.AppContext;

/**
 * Base of the app's Application: makes the application context reachable through AppContext.
 */
public class BaseApplication extends Application {

    protected Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        AppContext.getInstance().setContext(context);
    }
}
