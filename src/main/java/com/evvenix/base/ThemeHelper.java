package com.evvenix.base;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatDelegate;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Reads the app theme's attributes (R.attr.t_* text colours, b_* backgrounds, theme_* page
 * backgrounds, declared in the EvvenixTheme styleable and set by the app theme) and applies them
 * to views, so a theme switch only needs the views re-themed.
 */
public class ThemeHelper {

    /**
     * The colour the theme attribute attr resolves to in context's theme; 0 when the theme does
     * not set it or sets no colour.
     */
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (value.resourceId != 0) {
            try {
                return context.getResources().getColor(value.resourceId);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * The colour resource colorRes.
     */
    public static int getColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes);
    }

    /**
     * True when the app shows its night theme: night mode chosen for the app, or the system's
     * night mode when the app follows the system.
     */
    public static boolean isNightMode() {
        int mode = AppCompatDelegate.getDefaultNightMode();
        if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
            return true;
        }
        if (mode == AppCompatDelegate.MODE_NIGHT_NO) {
            return false;
        }
        Context context = AppContext.getInstance().getContext();
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Sets view's background to the drawable resId (one of the day/night variants).
     */
    public static void setBackground(int resId, View view) {
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    /**
     * Sets view's background to the theme attribute attr (a colour or a drawable).
     */
    public static void applyBackground(int attr, View view) {
        applyBackground(attr, new TypedValue(), view);
    }

    /**
     * As applyBackground(attr, view); the resolved attribute is also left in outValue.
     */
    public static void applyBackground(int attr, TypedValue outValue, View view) {
        if (view == null) {
            return;
        }
        if (!view.getContext().getTheme().resolveAttribute(attr, outValue, true)) {
            return;
        }
        if (outValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && outValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            view.setBackgroundColor(outValue.data);
        } else if (outValue.resourceId != 0) {
            view.setBackgroundResource(outValue.resourceId);
        }
    }

    /**
     * Sets view's text colour to the theme attribute attr.
     */
    public static void applyTextColor(int attr, TextView view) {
        if (view == null) {
            return;
        }
        TypedValue value = new TypedValue();
        if (!view.getContext().getTheme().resolveAttribute(attr, value, true)) {
            return;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            view.setTextColor(value.data);
        } else if (value.resourceId != 0) {
            try {
                view.setTextColor(view.getContext().getResources().getColorStateList(value.resourceId));
            } catch (Exception e) {
                // not a colour
            }
        }
    }
}
