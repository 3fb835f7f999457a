package com.evvenix.support.component.util;

import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public class SystemInfo {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
