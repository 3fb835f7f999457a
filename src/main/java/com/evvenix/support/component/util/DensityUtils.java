/*
 * Converts between dp, sp and pixels using the context's display metrics, and reports the screen
 * width in pixels. The width is also kept in a static field, so a call without a context returns
 * the last value read by init or getScreenWidth, or 0 if neither ran.
 */
package com.evvenix.support.component.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸和 dp/sp/px 换算。
 */
public class DensityUtils {

    private static int screenWidth;

    /**
     * 读取当前屏幕的宽度，之后 getScreenWidth 在没有 context 时使用这里的值。
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics metrics = getDisplayMetrics(context);
        screenWidth = metrics.widthPixels;
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 3dp at density 1.5 gives
     * 4.5 + 0.5 = 5.
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int dip2px(float dp, Context context) {
        return dip2px(context, dp);
    }

    public static float spToPx(float sp, Context context) {
        // The result is not rounded, unlike dip2px, and scaledDensity includes the user's font
        // size setting.
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int pxToSp(Context context, float px) {
        // 42px at scaledDensity 3.0 gives 14 + 0.5 = 14.5, cast to 14.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * 屏幕宽度（像素）。
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            return screenWidth;
        }
        screenWidth = getDisplayMetrics(context).widthPixels;
        return screenWidth;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            // The default display's metrics are used when WindowManager is available; otherwise
            // the resources' metrics are copied.
            windowManager.getDefaultDisplay().getMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }
}
