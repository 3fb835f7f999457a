package com.evvenix.support.lib.pullToRefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

/**
 * 支持下拉刷新的 GridView，与 {@link PullToRefreshListView} 用法相同。
 * <p>
 * The grid keeps a load-more bar at its bottom edge (hidden, loading, no more data, or failed and
 * tap-to-retry) and an empty view laid over the grid while the adapter has no items: the loading
 * view before the first page, the retry view after a failed first page, or the caller's "nothing
 * here" view. The {@link PullToRefreshBase.OnLastItemVisibleListener} is called when the grid is
 * scrolled to its last item.
 */
public class PullToRefreshHeaderGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshHeaderGridView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshHeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context, attrs);
        // The XML id stays on this widget; the inner grid gets an id of its own.
        gridView.setId(android.R.id.list);
        return gridView;
    }

    private void init(Context context) {
        initFooter(context);
        // 加载更多的提示条，贴在网格底部；它盖在最后一行上，所以有自己的底色
        mFooterContent.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams footerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerParams.gravity = Gravity.BOTTOM;
        getRefreshableViewWrapper().addView(mFooterContent, footerParams);
    }

    /**
     * The last item counts as visible when the grid was scrolled (first visible item past 0) and
     * the last item is on screen; a grid that fits the screen never reports it.
     */
    @Override
    protected void updateLastItemVisible(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount != mLastTotalCount) {
            mLastTotalCount = totalItemCount;
            mLastItemFired = false;
        }
        boolean visible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (!visible) {
            mLastItemFired = false;
            return;
        }
        if (firstVisibleItem > 0 && !mLastItemFired) {
            mLastItemFired = true;
            if (mOnLastItemVisibleListener != null) {
                mOnLastItemVisibleListener.onLastItemVisible();
            }
        }
    }

    /** The empty view covers the whole grid, centred, whatever size it was given. */
    @Override
    protected FrameLayout.LayoutParams emptyViewParams(View emptyView) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        return params;
    }
}
