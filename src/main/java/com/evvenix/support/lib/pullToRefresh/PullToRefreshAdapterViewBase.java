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
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * What {@link PullToRefreshListView} and {@link PullToRefreshHeaderGridView} share: a load-more bar
 * (hidden, loading, no more data, or failed and tap-to-retry) that each subclass places, and an
 * empty view laid over the items while the adapter has none: the loading view before the first
 * page, the retry view after a failed first page, or the caller's "nothing here" view.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    protected static final int FOOTER_HIDDEN = 0;
    protected static final int FOOTER_LOADING = 1;
    protected static final int FOOTER_NO_MORE = 2;
    protected static final int FOOTER_ERROR = 3;

    protected LinearLayout mFooterContent;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;
    protected int mFooterState = FOOTER_HIDDEN;

    private View mEmptyView;
    private RetryListener mRetryListener;

    private AbsListView.OnScrollListener mOnScrollListener;
    protected OnLastItemVisibleListener mOnLastItemVisibleListener;
    /**
     * Set once the last-item callbacks fired for the current end, so one scroll to the end fires
     * them once; cleared when new items arrive or the end scrolls out of sight.
     */
    protected boolean mLastItemFired = false;
    protected int mLastTotalCount = -1;

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the load-more bar (mFooterContent, hidden) for the subclass to place, and starts the
     * scroll tracking.
     */
    protected void initFooter(Context context) {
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
                // Only a failed load-more bar reacts: it asks the retry listener to load again.
                if (mFooterState == FOOTER_ERROR && mRetryListener != null) {
                    showLoadingFooter();
                    mRetryListener.onRequestLoadMoreRetry();
                }
            }
        });
        setFooterState(FOOTER_HIDDEN);
        applyFooterTheme();

        mRefreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                onScrollStateChange(scrollState);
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

    /** The scroll state changed; called before the caller's scroll listener. */
    protected void onScrollStateChange(int scrollState) {
    }

    /** Fires the last-item callbacks when the subclass's rule says the end is on screen. */
    protected abstract void updateLastItemVisible(int firstVisibleItem, int visibleItemCount, int totalItemCount);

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
     * The view's own scroll tracking keeps running; this listener gets every event after it.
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
     * Lays the view over the items; it shows only while the adapter has none. The previous empty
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
                wrapper.addView(emptyView, emptyViewParams(emptyView));
            }
        }
        mEmptyView = emptyView;
        mRefreshableView.setEmptyView(emptyView);
    }

    /** The empty view's place over the items: its own size if it has one, else all of it, centred. */
    protected FrameLayout.LayoutParams emptyViewParams(View emptyView) {
        ViewGroup.LayoutParams params = emptyView.getLayoutParams();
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
     * 显示加载中：lastId 为 "0"（第一页）时把 loadingView 作为空视图铺在上面，否则显示加载更多的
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
     * 显示加载失败：第一页（lastId 为 "0"）失败时把 retryView 铺在上面，点击后回调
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
     * 隐藏提示条；加载更多结束，可以再次触发加载更多
     */
    public void hideFooter() {
        setFooterState(FOOTER_HIDDEN);
    }

    /**
     * 提示条显示"没有更多"，不再自动加载更多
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
