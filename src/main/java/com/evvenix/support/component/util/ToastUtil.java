/*
 * Shows short or long toasts from any thread. Each public method goes through show(context,
 * message, duration), which runs showNow directly on the main thread or posts it there; showNow
 * keeps the single current Toast in a static field and cancels it before showing the next.
 */
package com.evvenix.support.component.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示信息。可以在任何线程调用，提示总在主线程显示；同一时间只保留一个提示，新的替换旧的。
 */
public class ToastUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside showNow, which always runs on the main thread.
     */
    private static Toast toast;

    public static void showToast(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String message) {
        showToast(context, message);
    }

    public static void showLongToast(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String message, final int duration) {
        // A null context or empty message shows nothing.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(context, message, duration);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNow(context, message, duration);
                }
            });
        }
    }

    private static void showNow(Context context, String message, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context keeps this static field from holding on to an activity.
        toast = Toast.makeText(context.getApplicationContext(), message, duration);
        toast.show();
    }
}
