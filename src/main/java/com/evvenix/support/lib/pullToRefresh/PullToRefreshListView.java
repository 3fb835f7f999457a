package com.evvenix.support.lib.pullToRefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 支持下拉刷新、滚动到底部加载更多的 ListView。
 * <p>
 * Besides pull-to-refresh it keeps a load-more footer under the last row (hidden, loading, no more
 * data, or failed and tap-to-retry) and an empty view laid over the list while the adapter has no
 * rows: the loading view before the first page, the retry view after a failed first page, or the
 * caller's "nothing here" view. The list calls the {@link PullToRefreshBase.OnLastItemVisibleListener}
 * and {@link PullToRefreshBase.OnLoadMoreListener} when it is scrolled to its last row.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private static final int FOOTER_HIDDEN = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_NO_MORE = 2;
    private static final int FOOTER_ERROR = 3;

    private LinearLayout mFooterContent;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;
    private int mFooterState = FOOTER_HIDDEN;

    private View mEmptyView;
    private RetryListener mRetryListener;

    private AbsListView.OnScrollListener mOnScrollListener;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private OnLoadMoreListener mOnLoadMoreListener;

    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private boolean mLastItemVisible = false;
    /**
     * Set once the last-item callbacks fired for the current end position, so one scroll to the
     * end fires them once.
     */
    private boolean mLastItemFired = false;
    private int mLastTotalCount = -1;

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
        // 加载更多的 footer
        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.VERTICAL);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContent.setGravity(Gravity.CENTER);
        int padding = LoadingLayout.dp(context, 12);
        mFooterContent.setPadding(padding, padding, padding, padding);
        int progressSize = LoadingLayout.dp(context, 20);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterProgress.setIndeterminate(true);
        mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams(progressSize, progressSize));
        mFooterText = new TextView(context);
        mFooterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = LoadingLayout.dp(context, 8);
        mFooterContent.addView(mFooterText, textParams);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a failed load-more footer reacts: it asks the retry listener to load again.
                if (mFooterState == FOOTER_ERROR && mRetryListener != null) {
                    showLoadingFooter();
                    mRetryListener.onRequestLoadMoreRetry();
                }
            }
        });
        footer.addView(mFooterContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRefreshableView.addFooterView(footer, null, false);
        setFooterState(FOOTER_HIDDEN);
        applyFooterTheme();

        mRefreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
                if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
                    fireLastItemVisible();
                }
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateLastItemVisible(firstVisibleItem, visibleItemCount, totalItemCount);
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /**
     * The last data row counts as visible when it is on screen; header and footer rows are not
     * data. A list that fits on the screen without scrolling never reports it, only a list the user
     * (or setSelection) scrolled to its end.
     */
    private void updateLastItemVisible(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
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

    @Override
    protected boolean isReadyForPullStart() {
        ListAdapter adapter = mRefreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty() || mRefreshableView.getVisibility() != VISIBLE) {
            return true;
        }
        if (mRefreshableView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = mRefreshableView.getChildAt(0);
        return first == null || first.getTop() >= mRefreshableView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListAdapter adapter = mRefreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty() || mRefreshableView.getVisibility() != VISIBLE) {
            return true;
        }
        int lastIndex = mRefreshableView.getCount() - 1;
        if (mRefreshableView.getLastVisiblePosition() < lastIndex) {
            return false;
        }
        View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
        return last == null || last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    /**
     * The list's own scroll tracking keeps running; this listener gets every event after it.
     * Null removes it.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    /**
     * Scrolling to the last row shows the loading footer and calls onLoadMore. Hide the footer
     * (or show no-more / error) when the page has arrived.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /**
     * 重试回调：失败的 footer 被点击时调用 onRequestLoadMoreRetry。
     */
    public void setRetryListener(RetryListener listener) {
        mRetryListener = listener;
    }

    /**
     * Lays the view over the list; it shows only while the adapter has no rows. The previous empty
     * view is removed. Null removes the empty view.
     */
    public void setEmptyView(View emptyView) {
        FrameLayout wrapper = getRefreshableViewWrapper();
        if (mEmptyView != null && mEmptyView != emptyView) {
            wrapper.removeView(mEmptyView);
        }
        if (emptyView != null) {
            // Clickable so touches on it do not reach the views beneath it.
            emptyView.setClickable(true);
            ViewParent parent = emptyView.getParent();
            if (parent != wrapper) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(emptyView);
                }
                wrapper.addView(emptyView, toFrameLayoutParams(emptyView.getLayoutParams()));
            }
        }
        mEmptyView = emptyView;
        mRefreshableView.setEmptyView(emptyView);
    }

    private static FrameLayout.LayoutParams toFrameLayoutParams(ViewGroup.LayoutParams params) {
        FrameLayout.LayoutParams frameParams;
        if (params == null) {
            frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            frameParams = new FrameLayout.LayoutParams(params);
        }
        frameParams.gravity = Gravity.CENTER;
        return frameParams;
    }

    /**
     * 显示加载中：lastId 为 "0"（第一页）时把 loadingView 作为空视图铺在列表上，否则显示加载更多的
     * footer。
     */
    public void showLoadingView(View loadingView, String lastId) {
        if ("0".equals(lastId)) {
            setEmptyView(loadingView);
        } else {
            showLoadingFooter();
        }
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
     * 显示加载失败：第一页（lastId 为 "0"）失败时把 retryView 铺在列表上，点击后回调
     * onRequestRetry；之后的页面失败时显示可点击重试的 footer，点击后回调 onRequestLoadMoreRetry。
     */
    public void showRetryView(View retryView, RetryListener listener, String lastId) {
        mRetryListener = listener;
        if ("0".equals(lastId)) {
            hideFooter();
            retryView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRetryListener != null) {
                        mRetryListener.onRequestRetry();
                    }
                }
            });
            setEmptyView(retryView);
        } else {
            showErrorFooter();
        }
    }

    /**
     * Page-numbered lists: page 1 (or less) is the first page.
     */
    public void showRetryView(View retryView, RetryListener listener, int page) {
        showRetryView(retryView, listener, page <= 1 ? "0" : String.valueOf(page));
    }

    /**
     * footer 显示"正在载入"
     */
    public void showLoadingFooter() {
        setFooterState(FOOTER_LOADING);
    }

    /**
     * 隐藏 footer；加载更多结束，可以再次触发加载更多
     */
    public void hideFooter() {
        setFooterState(FOOTER_HIDDEN);
    }

    /**
     * footer 显示"没有更多"，不再自动加载更多
     */
    public void showNoMoreFooter() {
        setFooterState(FOOTER_NO_MORE);
    }

    /**
     * footer 显示"加载失败"，点击重试
     */
    public void showErrorFooter() {
        setFooterState(FOOTER_ERROR);
    }

    private void setFooterState(int state) {
        mFooterState = state;
        switch (state) {
            case FOOTER_LOADING:
                mFooterContent.setVisibility(VISIBLE);
                mFooterProgress.setVisibility(VISIBLE);
                mFooterText.setText("正在载入更多数据...");
                break;
            case FOOTER_NO_MORE:
                mFooterContent.setVisibility(VISIBLE);
                mFooterProgress.setVisibility(GONE);
                mFooterText.setText("真的已经到底啦！");
                break;
            case FOOTER_ERROR:
                mFooterContent.setVisibility(VISIBLE);
                mFooterProgress.setVisibility(GONE);
                mFooterText.setText("加载失败，点击重新加载");
                break;
            case FOOTER_HIDDEN:
            default:
                mFooterContent.setVisibility(GONE);
                break;
        }
    }

    @Override
    public void onThemeChange() {
        super.onThemeChange();
        applyFooterTheme();
    }

    private void applyFooterTheme() {
        TypedArray a = getContext().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        mFooterText.setTextColor(a.getColor(R.styleable.EvvenixTheme_t_12, Color.GRAY));
        a.recycle();
    }
}
