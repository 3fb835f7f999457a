/*
 * Static helpers that show or hide the soft keyboard for a view and measure screen parts in
 * pixels: status bar, action bar, navigation bar and screen height. The picker and content heights
 * divide the space below the status bar (and action bar) so that picker plus content always equals
 * that space. isKeyboardShown judges keyboard visibility from how much of the window the visible
 * frame leaves uncovered at the bottom.
 */
package com.evvenix.support.lib.chatwidget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘与屏幕尺寸相关的工具方法。
 * <p>
 * The picker heights size the emoji / image panels that replace the soft keyboard below an input
 * bar: two fifths of the height left under the status bar (and the action bar, where there is
 * one), about the height of a soft keyboard.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /**
     * 让 view 获得焦点并弹出软键盘
     */
    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // showSoftInput acts on the focused view, so focus is requested before it.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 收起 view 所在窗口的软键盘
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 hides the keyboard whether it was shown explicitly or implicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 状态栏高度（像素）
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen; then 24dp is used, for
        // example 72 px at density 3.
        if (id > 0) {
            return resources.getDimensionPixelSize(id);
        }
        return dp(context, 24);
    }

    /**
     * 屏幕高度（像素，不含系统导航栏）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 当前显示的系统导航栏高度（像素）；没有导航栏时为 0
     */
    public static int getNavigationBarHeight(Context context) {
        if (!(context instanceof Activity)) {
            return 0;
        }
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(real);
        display.getMetrics(usable);
        // Real metrics include the navigation bar and getMetrics does not, so the difference is
        // its height; it is clamped at 0 when the usable height is not smaller.
        return Math.max(0, real.heightPixels - usable.heightPixels);
    }

    /**
     * 有 ActionBar 的页面中表情/图片面板的高度
     */
    public static int getPickerHeight(Context context) {
        int available = getScreenHeight(context) - getStatusBarHeight(context) - getActionBarHeight(context);
        // Integer math truncates: a 1920 screen with a 72 status bar and a 168 action bar gives
        // 1680 available and a picker of 672.
        return available * 2 / 5;
    }

    /**
     * 没有 ActionBar 的页面中表情/图片面板的高度
     */
    public static int getPickerHeightNoActionBar(Context context) {
        int available = getScreenHeight(context) - getStatusBarHeight(context);
        return available * 2 / 5;
    }

    /**
     * 有 ActionBar 的页面中，表情/图片面板打开时面板上方内容区的高度
     */
    public static int getContentHeight(Context context) {
        int available = getScreenHeight(context) - getStatusBarHeight(context) - getActionBarHeight(context);
        // Subtracting the computed picker height, instead of taking three fifths, keeps picker
        // plus content equal to available; with the numbers above, 1680 - 672 = 1008.
        return available - getPickerHeight(context);
    }

    /**
     * 没有 ActionBar 的页面中，表情/图片面板打开时面板上方内容区的高度
     */
    public static int getContentHeightNoActionBar(Context context) {
        int available = getScreenHeight(context) - getStatusBarHeight(context);
        return available - getPickerHeightNoActionBar(context);
    }

    /**
     * 软键盘是否弹出：窗口可见区域的底边比根视图的底边高出 100dp 以上时认为键盘正在显示
     */
    public static boolean isKeyboardShown(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        View rootView = activity.getWindow().getDecorView();
        android.graphics.Rect visible = new android.graphics.Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        // Root height minus the bottom of the visible frame is the strip covered at the bottom.
        // Anything up to 100dp (300 px at density 3) counts as no keyboard.
        int hidden = rootView.getRootView().getHeight() - visible.bottom;
        return hidden > dp(activity, 100);
    }

    private static int getActionBarHeight(Context context) {
        TypedValue value = new TypedValue();
        // resolveAttribute fails when the theme defines no actionBarSize; 48dp is used then.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return dp(context, 48);
    }

    private static int dp(Context context, float value) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 24dp at density 2.625 is
        // 63.0, and 100dp at 1.5 is 150.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
