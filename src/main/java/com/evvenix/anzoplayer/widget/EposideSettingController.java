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

import com.evvenix.bean.VideoQualityModel;

/**
 * The quality panel of the player: 标清 (sd), 高清 (hd) and 超清 (shd). A quality can be picked only
 * while its entry of isValids (sd, hd, shd in that order) is true. The array is read each time the
 * panel opens, so qualities whose URLs arrive later become available then.
 */
public class EposideSettingController {
    private static final String[] QUALITIES = {"sd", "hd", "shd"};

    private final Context mContext;
    private final boolean[] mIsValids;
    private OnQualityChangeListener mOnQualityChangeListener;

    public EposideSettingController(Context context, boolean[] isValids) {
        this.mContext = context;
        this.mIsValids = isValids;
    }

    public void setOnQualityChangeListener(OnQualityChangeListener listener) {
        this.mOnQualityChangeListener = listener;
    }

    /**
     * The display name of a quality code; unknown codes count as sd.
     */
    static String getQualityText(String quality) {
        return new VideoQualityModel(quality == null ? QUALITIES[0] : quality).getQualityTitle();
    }

    /**
     * Fills the panel with one row per quality, the current one highlighted. Picking an available
     * row tells the listener and then runs onDone, which closes the panel.
     */
    void show(FrameLayout panel, String currentQuality, final Runnable onDone) {
        LinearLayout list = new LinearLayout(mContext);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setGravity(Gravity.CENTER);
        list.setBackgroundColor(0xCC000000);
        int padding = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        list.setPadding(padding, padding, padding, padding);
        for (int i = QUALITIES.length - 1; i >= 0; i--) {
            final String quality = QUALITIES[i];
            final String text = getQualityText(quality);
            boolean valid = mIsValids != null && i < mIsValids.length && mIsValids[i];
            TextView item = new TextView(mContext);
            item.setText(text);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding / 2, padding, padding / 2);
            item.setEnabled(valid);
            if (!valid) {
                item.setTextColor(Color.GRAY);
            } else if (quality.equals(currentQuality)) {
                item.setTextColor(0xFFFF6A00);
            } else {
                item.setTextColor(Color.WHITE);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnQualityChangeListener != null) {
                        mOnQualityChangeListener.onQualityChange(quality, text);
                    }
                    onDone.run();
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        panel.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public interface OnQualityChangeListener {
        void onQualityChange(String quality, String qualityText);
    }
}
