/*
 * Builds a refresh indicator row in code: an icon slot and a small indeterminate spinner beside a
 * column with a state label and an optional last-updated label. The owner drives it through
 * pullToRefresh, releaseToRefresh, refreshing and reset. While refreshing it shows the caller's
 * drawable, starting it if animatable, or else the spinner; reset hides the spinner, stops that
 * animation and restores the pull text. Colours come from theme attributes, read in the
 * constructor and again by applyTheme.
 */
package com.evvenix.support.lib.pullToRefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的头部（或上拉的尾部）视图：图标、进度、状态文字和上次刷新时间。
 * <p>
 * The owning {@link PullToRefreshBase} changes its height while the user pulls and switches its
 * labels as the state changes. Callers reach it through getLoadingLayoutProxy() to change the
 * texts and the icon.
 */
public class LoadingLayout extends LinearLayout {

    private final ImageView mIconView;
    private final ProgressBar mProgressBar;
    private final TextView mStateLabel;
    private final TextView mLastUpdatedLabel;

    private final CharSequence mPullLabel;
    private final CharSequence mReleaseLabel;
    private final CharSequence mRefreshingLabel;

    /**
     * The height the content needs. Pulling past it arms the refresh.
     */
    private final int mContentSize;

    public LoadingLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Worked example: at density 2.0, dp(60) gives (int) (120 + 0.5) = 120 px.
        mContentSize = dp(context, 60);
        // No minimum, so a layout height of 0 set by the owner collapses the row fully.
        setMinimumHeight(0);

        // Read once here; each state switch reuses these three texts.
        mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
        mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
        mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);

        int iconSize = dp(context, 24);
        mIconView = new ImageView(context);
        // Stays hidden until setLoadingDrawable supplies a drawable.
        mIconView.setVisibility(GONE);
        addView(mIconView, new LayoutParams(iconSize, iconSize));

        // The small progress style is passed as the default style attribute, so the spinner
        // matches the 24dp slot.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(GONE);
        addView(mProgressBar, new LayoutParams(iconSize, iconSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams textsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Keeps the labels apart from the icon or spinner on their left.
        textsParams.leftMargin = dp(context, 10);
        addView(texts, textsParams);

        mStateLabel = new TextView(context);
        mStateLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mStateLabel.setText(mPullLabel);
        texts.addView(mStateLabel);

        mLastUpdatedLabel = new TextView(context);
        mLastUpdatedLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mLastUpdatedLabel.setVisibility(GONE);
        texts.addView(mLastUpdatedLabel);

        // Colours must be set here, since applyTheme otherwise runs only when the owner re-themes.
        applyTheme();
    }

    /**
     * 上次刷新时间；空文字隐藏该行。
     */
    public void setLastUpdatedLabel(CharSequence label) {
        mLastUpdatedLabel.setText(label);
        // TextUtils.isEmpty treats both null and a zero-length text as empty, so either one hides
        // the row.
        mLastUpdatedLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    /**
     * Replaces the text shown for the current state. The next state change shows that state's
     * default text again.
     */
    public void setStateLabel(CharSequence label) {
        mStateLabel.setText(label);
    }

    /**
     * The icon shown beside the labels. An animated drawable runs while refreshing.
     */
    public void setLoadingDrawable(Drawable drawable) {
        mIconView.setImageDrawable(drawable);
        // The spinner is hidden as well, so a drawable set mid-refresh takes the spinner's place.
        mIconView.setVisibility(drawable != null ? VISIBLE : GONE);
        mProgressBar.setVisibility(GONE);
    }

    int getContentSize() {
        return mContentSize;
    }

    void reset() {
        mStateLabel.setText(mPullLabel);
        mProgressBar.setVisibility(GONE);
        // The icon comes back only if one was set; otherwise both slots stay hidden until the next
        // refresh.
        mIconView.setVisibility(mIconView.getDrawable() != null ? VISIBLE : GONE);
        stopIconAnimation();
    }

    void pullToRefresh() {
        mStateLabel.setText(mPullLabel);
    }

    void releaseToRefresh() {
        mStateLabel.setText(mReleaseLabel);
    }

    void refreshing() {
        mStateLabel.setText(mRefreshingLabel);
        Drawable icon = mIconView.getDrawable();
        if (icon != null) {
            // The caller's own loading drawable replaces the spinner.
            mIconView.setVisibility(VISIBLE);
            if (icon instanceof Animatable) {
                ((Animatable) icon).start();
            }
        } else {
            // Without a caller drawable, the spinner is the only busy indicator.
            mProgressBar.setVisibility(VISIBLE);
        }
    }

    /**
     * Re-reads the label colour and background from the current theme.
     */
    void applyTheme() {
        // A null attribute set reads only the context theme; gray text and a transparent
        // background are the fallbacks when an attribute is missing.
        TypedArray a = getContext().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        int textColor = a.getColor(R.styleable.EvvenixTheme_t_12, Color.GRAY);
        int background = a.getColor(R.styleable.EvvenixTheme_theme_background, Color.TRANSPARENT);
        a.recycle();
        mStateLabel.setTextColor(textColor);
        mLastUpdatedLabel.setTextColor(textColor);
        setBackgroundColor(background);
    }

    private void stopIconAnimation() {
        Drawable icon = mIconView.getDrawable();
        // Drawables that are not Animatable are left as they are.
        if (icon instanceof Animatable) {
            ((Animatable) icon).stop();
        }
    }

    static int dp(Context context, float value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 24dp gives
        // (int) 36.5 = 36.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the drawable's animation when the row leaves the window, even if reset was never
        // called.
        stopIconAnimation();
        super.onDetachedFromWindow();
    }
}
