package com.evvenix.anzoplayer.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The playback feedback panel of the player: the user picks what is wrong with the video, and the
 * listener receives the reason's code (from 101 up) and its text.
 */
public class FeedbackController {
    private static final int FIRST_CODE = 101;
    private static final String[] REASONS = {"视频卡顿", "无法播放", "画面模糊", "声音异常", "音画不同步", "其他问题"};

    private final Context mContext;
    private OnFeedbackListener mOnFeedbackListener;

    public FeedbackController(Context context) {
        this.mContext = context;
    }

    public void setOnFeedbackListener(OnFeedbackListener listener) {
        this.mOnFeedbackListener = listener;
    }

    /**
     * Fills the panel with one row per reason. Picking a row tells the listener and then runs
     * onDone, which closes the panel.
     */
    void show(FrameLayout panel, final Runnable onDone) {
        LinearLayout list = new LinearLayout(mContext);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setGravity(Gravity.CENTER);
        list.setBackgroundColor(0xCC000000);
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        list.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < REASONS.length; i++) {
            final int code = FIRST_CODE + i;
            final String reason = REASONS[i];
            TextView item = new TextView(mContext);
            item.setText(reason);
            item.setTextColor(Color.WHITE);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding / 2, padding, padding / 2);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnFeedbackListener != null) {
                        mOnFeedbackListener.onFeedback(code, reason);
                    }
                    onDone.run();
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        panel.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public interface OnFeedbackListener {
        void onFeedback(Integer code, String reason);
    }
}
