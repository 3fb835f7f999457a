/*
 * Reads the stored api environment code from the private preferences file "API_TYPE", key
 * "api_type", and falls back to "2" when nothing is stored or the application context is not set
 * yet.
 */
package com.evvenix;

import android.content.Context;

import com.evvenix.base.AppContext;

/**
 * The api environment ChangeEnvironmentActivity stores: "0" test, "1" prepare, "2" formal,
 * "3" tester.
 */
public class EnvConfig {

    public static final String DEFAULT_API_TYPE = "2";

    public static String getApiType() {
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return DEFAULT_API_TYPE;
        }
        return context.getSharedPreferences("API_TYPE", Context.MODE_PRIVATE).getString("api_type", DEFAULT_API_TYPE);
    }
}
