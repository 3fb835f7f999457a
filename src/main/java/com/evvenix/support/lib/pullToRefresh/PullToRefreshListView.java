package com.evvenix.support.lib.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 支持下拉刷新、滚动到底部加载更多的 ListView。
 * <p>
 * Besides pull-to-refresh it keeps a load-more footer under the last row (hidden, loading, no more
 * data, or failed and tap-to-retry) and an empty view laid over the list while the adapter has no
 * rows: the loading view before the first page, the retry view after a failed first page, or the
 * caller's "nothing here" view. The list calls the {@link PullToRefreshBase.OnLastItemVisibleListener}
 * and {@link PullToRefreshBase.OnLoadMoreListener} when it is scrolled to its last row.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    private OnLoadMoreListener mOnLoadMoreListener;

    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private boolean mLastItemVisible = false;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // The XML id stays on this widget; the inner list gets the platform list id.
        listView.setId(android.R.id.list);
        return listView;
    }

    private void init(Context context) {
        initFooter(context);
        // 加载更多的 footer
        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.VERTICAL);
        footer.addView(mFooterContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRefreshableView.addFooterView(footer, null, false);
    }

    @Override
    protected void onScrollStateChange(int scrollState) {
        mScrollState = scrollState;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible) {
            fireLastItemVisible();
        }
    }

    /**
     * The last data row counts as visible when it is on screen; header and footer rows are not
     * data. A list that fits on the screen without scrolling never reports it, only a list the user
     * (or setSelection) scrolled to its end.
     */
    @Override
    protected void updateLastItemVisible(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount != mLastTotalCount) {
            // New rows arrived (or the list was refilled): the end is a new end.
            mLastTotalCount = totalItemCount;
            mLastItemFired = false;
        }
        int headers = mRefreshableView.getHeaderViewsCount();
        int footers = mRefreshableView.getFooterViewsCount();
        int dataCount = totalItemCount - headers - footers;
        int lastVisible = firstVisibleItem + visibleItemCount - 1;
        boolean visible = dataCount > 0 && lastVisible >= totalItemCount - footers - 1;
        if (!visible) {
            mLastItemVisible = false;
            mLastItemFired = false;
            return;
        }
        mLastItemVisible = true;
        boolean scrolled = firstVisibleItem > 0 || mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        if (scrolled) {
            fireLastItemVisible();
        }
    }

    private void fireLastItemVisible() {
        if (mLastItemFired) {
            return;
        }
        mLastItemFired = true;
        if (mOnLastItemVisibleListener != null) {
            mOnLastItemVisibleListener.onLastItemVisible();
        }
        // Load-more waits while a page is loading or after the last page was reached.
        if (mOnLoadMoreListener != null && mFooterState != FOOTER_LOADING && mFooterState != FOOTER_NO_MORE) {
            showLoadingFooter();
            mOnLoadMoreListener.onLoadMore();
        }
    }

    /**
     * Scrolling to the last row shows the loading footer and calls onLoadMore. Hide the footer
     * (or show no-more / error) when the page has arrived.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /**
     * Page-numbered lists: page 1 (or less) is the first page.
     */
    public void showLoadingView(View loadingView, int page) {
        showLoadingView(loadingView, page <= 1 ? "0" : String.valueOf(page));
    }

    /**
     * Takes away the loading view that showLoadingView laid over the list; the caller sets its
     * own empty view afterwards.
     */
    public void hideLoadingView(Context context) {
        setEmptyView(null);
    }

    /**
     * Page-numbered lists: page 1 (or less) is the first page.
     */
    public void showRetryView(View retryView, RetryListener listener, int page) {
        showRetryView(retryView, listener, page <= 1 ? "0" : String.valueOf(page));
    }
}
