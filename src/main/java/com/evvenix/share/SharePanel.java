/*
 * Builds the share board lazily as a Dialog holding one TextView row per PLATFORMS entry, then a
 * cancel row, pinned to the bottom at full width. A platform click dismisses the dialog, then goes
 * to the screen's listener when one is set, otherwise to the default listener ShareManager
 * installs. The dialog is built once and reused on every later show.
 */
package com.evvenix.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.share.interfaces.ShareEnum;

/**
 * The share board: a panel at the bottom of the screen with one entry per platform and a cancel
 * entry. A click on a platform closes the panel and goes to the OnPlatformClickListener.
 */
public class SharePanel {

    public interface OnPlatformClickListener {
        void onPlatformClick(ShareEnum.PlatformType platformType);
    }

    /**
     * PLATFORMS and PLATFORM_NAMES are paired by index, so both arrays must keep the same length
     * and order. A new platform needs its label at the same index.
     */
    private static final ShareEnum.PlatformType[] PLATFORMS = {
            ShareEnum.PlatformType.WX_FRIEND, ShareEnum.PlatformType.WX_MOMENTS, ShareEnum.PlatformType.QQ,
            ShareEnum.PlatformType.QZONE, ShareEnum.PlatformType.SINA_WEIBO, ShareEnum.PlatformType.COPY_LINK,
            ShareEnum.PlatformType.MORE};

    private static final String[] PLATFORM_NAMES = {"微信好友", "朋友圈", "QQ好友", "QQ空间", "新浪微博", "复制链接", "更多"};

    private final Activity activity;
    /**
     * When set, this screen listener takes precedence over defaultListener.
     */
    private OnPlatformClickListener onPlatformClickListener;
    private OnPlatformClickListener defaultListener;
    private Dialog dialog;

    /**
     * The constructor is package-private, so panels are obtained through
     * ShareManager.getSharePanel.
     */
    SharePanel(Activity activity) {
        this.activity = activity;
    }

    /**
     * listener receives the platform clicks; null gives them back to the ShareManager, which then
     * shares at once.
     */
    public void setOnPlatformClickListener(OnPlatformClickListener listener) {
        this.onPlatformClickListener = listener;
    }

    void setDefaultListener(OnPlatformClickListener listener) {
        this.defaultListener = listener;
    }

    void show() {
        // A finishing activity gets no dialog; nothing is built or shown then.
        if (activity.isFinishing()) {
            return;
        }
        // The dialog is reused, but the rows read the listener fields at click time, so a listener
        // changed after the first show still takes effect.
        if (dialog == null) {
            dialog = buildDialog();
        }
        dialog.show();
    }

    private Dialog buildDialog() {
        final Dialog panel = new Dialog(activity);
        panel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < PLATFORMS.length; i++) {
            // Captured per iteration so that each row's click reports its own platform.
            final ShareEnum.PlatformType platform = PLATFORMS[i];
            TextView item = createItem(PLATFORM_NAMES[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The board closes on every platform click, including when no listener is set.
                    panel.dismiss();
                    // A null screen listener falls back to the default listener.
                    OnPlatformClickListener listener = onPlatformClickListener != null ? onPlatformClickListener : defaultListener;
                    if (listener != null) {
                        listener.onPlatformClick(platform);
                    }
                }
            });
            layout.addView(item);
        }
        // The cancel row only dismisses the dialog; no listener hears of it.
        TextView cancel = createItem("取消");
        cancel.setTextColor(Color.GRAY);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.dismiss();
            }
        });
        layout.addView(cancel);
        panel.setContentView(layout);
        Window window = panel.getWindow();
        // If the dialog has no window, it keeps the default placement and size.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        return panel;
    }

    private TextView createItem(String text) {
        TextView item = new TextView(activity);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(Color.BLACK);
        // Converts 48dp to pixels with the display density, and the cast truncates. For example,
        // density 3.0 gives 144 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                activity.getResources().getDisplayMetrics());
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return item;
    }
}
