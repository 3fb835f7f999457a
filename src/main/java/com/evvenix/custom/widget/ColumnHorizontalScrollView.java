package com.evvenix.custom.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 栏目标签的横向滚动条。
 * <p>
 * Holds the row of column tabs. When a shade view is bound, it is shown while more tabs lie
 * beyond the right edge and hidden once the row is scrolled to its end or fits the screen.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    private Activity mActivity;
    private ViewGroup mContent;
    private View mRightShade;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 绑定标签容器和右侧阴影（可为 null）
     */
    public void bindContent(Activity activity, ViewGroup content, View rightShade) {
        mActivity = activity;
        mContent = content;
        mRightShade = rightShade;
        updateShade();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShade();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateShade();
    }

    private void updateShade() {
        if (mRightShade == null || mContent == null) {
            return;
        }
        int visibleWidth = getWidth();
        if (visibleWidth <= 0 && mActivity != null) {
            // Not laid out yet: the row spans the screen.
            visibleWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        }
        boolean moreOnRight = mContent.getWidth() > visibleWidth
                && getScrollX() + visibleWidth < mContent.getWidth();
        mRightShade.setVisibility(moreOnRight ? VISIBLE : GONE);
    }
}
