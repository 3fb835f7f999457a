/*
 * Shows a spinner with an optional message in a dialog built entirely in code. The message text is
 * set by show(String) before delegating to show(). The show() and dismiss() overrides ignore calls
 * that would fail, such as showing twice, showing on a finishing activity, or dismissing a dialog
 * whose window is already gone. Touching outside does not close it, but the back key does.
 */
package com.evvenix.support.component.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的提示框：转圈加一行说明文字。默认可以按返回键取消。
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;
    /**
     * Kept so show() can check whether the owning activity is finishing.
     */
    private final Context owner;

    public LoadingDialog(Context context) {
        super(context);
        owner = context;
        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = dp(context, 20);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // ARGB 0xCC000000 is black at about 80% opacity, drawn with rounded 8dp corners.
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(context, 8));
        layout.setBackgroundDrawable(background);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));

        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        // Hidden until show(String) is given a non-empty message.
        messageView.setVisibility(TextView.GONE);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(context, 10);
        layout.addView(messageView, textParams);

        setContentView(layout);
        if (getWindow() != null) {
            // The transparent window background leaves only the rounded panel visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }

    /**
     * 显示提示框和说明文字；message 为空时只显示转圈。
     */
    public void show(String message) {
        // An empty message also hides text left over from an earlier call.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(TextView.GONE);
        } else {
            messageView.setText(message);
            messageView.setVisibility(TextView.VISIBLE);
        }
        show();
    }

    @Override
    public void show() {
        // Showing on a finishing activity would attach a window to an activity that is going away,
        // so the call is dropped.
        if (owner instanceof Activity && ((Activity) owner).isFinishing()) {
            return;
        }
        // Calling show again while visible does nothing.
        if (!isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            try {
                // If the window was already removed along with its activity, dismiss throws
                // IllegalArgumentException, which is swallowed here.
                super.dismiss();
            } catch (IllegalArgumentException e) {
                // the window is already gone with its activity
            }
        }
    }

    private static int dp(Context context, float value) {
        // The result is truncated, not rounded, e.g. 8dp at density 2.75 gives 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
