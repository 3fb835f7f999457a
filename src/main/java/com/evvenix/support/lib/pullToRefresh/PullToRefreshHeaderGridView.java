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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 支持下拉刷新的 GridView，与 {@link PullToRefreshListView} 用法相同。
 * <p>
 * The grid keeps a load-more bar at its bottom edge (hidden, loading, no more data, or failed and
 * tap-to-retry) and an empty view laid over the grid while the adapter has no items: the loading
 * view before the first page, the retry view after a failed first page, or the caller's "nothing
 * here" view. The {@link PullToRefreshBase.OnLastItemVisibleListener} is called when the grid is
 * scrolled to its last item.
 */
public class PullToRefreshHeaderGridView extends PullToRefreshBase<GridView> {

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
    /**
     * Set once the last-item callback fired for the current end, so one scroll to the end fires it
     * once; cleared when new items arrive or the end scrolls out of sight.
     */
    private boolean mLastItemFired = false;
    private int mLastTotalCount = -1;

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
        // 加载更多的提示条，贴在网格底部
        mFooterContent = new LinearLayout(context);
        mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContent.setGravity(Gravity.CENTER);
        int padding = LoadingLayout.dp(context, 12);
        mFooterContent.setPadding(padding, padding, padding, padding);
        // The bar lies over the grid's last row, so it gets a plain background of its own.
        mFooterContent.setBackgroundColor(Color.WHITE);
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
                // Only a failed load-more bar reacts: it asks the retry listener to load again.
                if (mFooterState == FOOTER_ERROR && mRetryListener != null) {
                    showLoadingFooter();
                    mRetryListener.onRequestLoadMoreRetry();
                }
            }
        });
        FrameLayout.LayoutParams footerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerParams.gravity = Gravity.BOTTOM;
        getRefreshableViewWrapper().addView(mFooterContent, footerParams);
        setFooterState(FOOTER_HIDDEN);
        applyFooterTheme();

        mRefreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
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
     * The last item counts as visible when the grid was scrolled (first visible item past 0) and
     * the last item is on screen; a grid that fits the screen never reports it.
     */
    private void updateLastItemVisible(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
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
     * The grid's own scroll tracking keeps running; this listener gets every event after it.
     * Null removes it.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    /**
     * 重试回调：失败的提示条被点击时调用 onRequestLoadMoreRetry。
     */
    public void setRetryListener(RetryListener listener) {
        mRetryListener = listener;
    }

    /**
     * Lays the view over the grid; it shows only while the adapter has no items. The previous
     * empty view is removed. Null removes the empty view.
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
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                wrapper.addView(emptyView, params);
            }
        }
        mEmptyView = emptyView;
        mRefreshableView.setEmptyView(emptyView);
    }

    /**
     * 显示加载中：lastId 为 "0"（第一页）时把 loadingView 作为空视图铺在网格上，否则显示加载更多的
     * 提示条。
     */
    public void showLoadingView(View loadingView, String lastId) {
        if ("0".equals(lastId)) {
            setEmptyView(loadingView);
        } else {
            showLoadingFooter();
        }
    }

    /**
     * 显示加载失败：第一页（lastId 为 "0"）失败时把 retryView 铺在网格上，点击后回调
     * onRequestRetry；之后的页面失败时显示可点击重试的提示条，点击后回调 onRequestLoadMoreRetry。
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
     * 提示条显示"正在载入"
     */
    public void showLoadingFooter() {
        setFooterState(FOOTER_LOADING);
    }

    /**
     * 隐藏提示条
     */
    public void hideFooter() {
        setFooterState(FOOTER_HIDDEN);
    }

    /**
     * 提示条显示"没有更多"
     */
    public void showNoMoreFooter() {
        setFooterState(FOOTER_NO_MORE);
    }

    /**
     * 提示条显示"加载失败"，点击重试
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
