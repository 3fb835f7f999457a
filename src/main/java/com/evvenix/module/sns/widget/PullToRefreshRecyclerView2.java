/*
 * Wraps a RecyclerView in a pull-to-refresh layout and adds three things: load-more on scroll, a
 * footer that shows the load-more state, and an empty or error view that swaps with the list. The
 * constructors inflate the layout, apply the theme's refresh colour, and wire a scroll listener
 * and a refresh listener. The flags refreshRequested and loadingMore stop repeated onRefresh2 and
 * onLoadMore callbacks. They stay set until the caller calls finishRefresh, either directly or
 * through showStatus. An adapter data observer keeps the empty view's visibility in step with the
 * adapter's item count.
 */
package com.evvenix.module.sns.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * The widget inflates its own content container and adds it as its only child, so callers reach
 * the list through getRecyclerView rather than through XML children.
 */
public class PullToRefreshRecyclerView2 extends SwipeRefreshLayout {
    private LinearLayout container;
    private RecyclerView recyclerView;

    private PullToRefreshRecyclerView.ScrollCallback scrollListener;
    private RefreshLoadListener loadMoreListener;
    private View loadMoreLayout;
    private View loadMoreProgress;
    private TextView loadMoreText;
    private RetryListener loadListener;
    private View emptyView;

    /**
     * Set when a pull triggers onRefresh2 and cleared only by finishRefresh; while it is set,
     * further pulls do not call the listener again.
     */
    private boolean refreshRequested = false;
    /**
     * Set when scrolling to the end triggers onLoadMore and cleared only by finishRefresh, so one
     * page request is outstanding at a time.
     */
    private boolean loadingMore = false;
    /**
     * When false, the scroll listener still forwards scroll events to scrollListener but skips the
     * load-more check.
     */
    private boolean loadMoreEnabled = true;

    public PullToRefreshRecyclerView2(Context context) {
        super(context);
        initialize();
    }

    public PullToRefreshRecyclerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public interface RefreshLoadListener {
        void onRefresh2();
        void onLoadMore();
    }

    /**
     * Views must exist before listeners are attached, because initListeners registers on the
     * recyclerView that initViews looks up.
     */
    private void initialize() {
        initViews();
        initListeners();
    }

    private void initListeners() {
        LoadMoreScrollListener listener = new LoadMoreScrollListener();
        recyclerView.addOnScrollListener(listener);
        this.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!refreshRequested) {
                    refreshRequested = true;
                    if (loadMoreListener != null) {
                        loadMoreListener.onRefresh2();
                    }
                }
            }
        });
    }

    private void initViews() {
        container = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_layout, null);
        this.addView(container);
        // Reads the refresh colour from the current theme because no AttributeSet is passed; if
        // the theme leaves it unset, the spinner falls back to red.
        TypedArray typedArray = getContext().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        int colorSchemeColor = typedArray.getColor(R.styleable.EvvenixTheme_refreshColor, Color.RED);
        typedArray.recycle();
        setColorSchemeColors(colorSchemeColor);
        recyclerView = (RecyclerView) container.findViewById(R.id.pull_to_refresh_recycler_view);
        // The footer starts hidden and only the show* methods or the scroll listener change it.
        recyclerView.setHasFixedSize(true);
        loadMoreLayout = container.findViewById(R.id.load_more_layout);
        loadMoreLayout.setVisibility(GONE);
        loadMoreProgress = container.findViewById(R.id.load_more_loading);
        loadMoreText = (TextView) container.findViewById(R.id.load_more_tv);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        RecyclerView.LayoutManager layoutManager = null;
        if (recyclerView != null) {
            layoutManager = recyclerView.getLayoutManager();
        }
        return layoutManager;
    }


    /**
     * The observer is moved from the old adapter to the new one, so only the current adapter's
     * data changes toggle the empty view. The state is then refreshed at once, because attaching
     * an adapter fires no observer event.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        if (recyclerView != null) {
            RecyclerView.Adapter oldAdapter = recyclerView.getAdapter();
            if (oldAdapter != null) {
                oldAdapter.unregisterAdapterDataObserver(adapterObserver);
            }
            recyclerView.setAdapter(adapter);

            if (adapter != null) {
                adapter.registerAdapterDataObserver(adapterObserver);
            }

            updateEmptyState();
        }
    }

    /**
     * Besides gating load-more, this also turns the pull-to-refresh gesture on or off, since
     * setEnabled acts on the refresh layout itself.
     */
    public void setLoadMoreEnabled(boolean isEnable) {
        this.loadMoreEnabled = isEnable;
        this.setEnabled(isEnable);
    }

    public void setScrollListener(PullToRefreshRecyclerView.ScrollCallback callback) {
        this.scrollListener = callback;
    }

    public void setLoadMoreListener(RefreshLoadListener callback) {
        this.loadMoreListener = callback;
    }

    /**
     * Must be called after each refresh or page load, otherwise both flags stay set and neither
     * callback fires again. The spinner is stopped only when a pull actually started it.
     */
    public void finishRefresh() {
        if (refreshRequested) {
            setRefreshing(false);
            refreshRequested = false;
        }
        if (loadingMore) {
            loadingMore = false;
        }
    }

    /**
     * Shows the end-of-list text with no progress indicator; the footer keeps any click handler
     * that showLoadMoreButton set earlier.
     */
    public void showNoMoreData() {
        loadMoreLayout.setVisibility(VISIBLE);
        loadMoreProgress.setVisibility(GONE);
        loadMoreText.setText("真的已经到底啦！");
    }

    /**
     * Clears the footer's click handler so tapping during a load does not fire a retry.
     */
    public void showLoadingMore() {
        loadMoreLayout.setVisibility(VISIBLE);
        loadMoreProgress.setVisibility(VISIBLE);
        loadMoreText.setText("正在载入更多数据...");
        loadMoreLayout.setOnClickListener(null);
    }

    /**
     * The click handler reads loadListener at tap time, so showStatus may assign the listener
     * after calling this.
     */
    public void showLoadMoreButton() {
        loadMoreLayout.setVisibility(VISIBLE);
        loadMoreProgress.setVisibility(GONE);
        loadMoreText.setText("点击加载更多...");
        loadMoreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if (loadListener != null) {
                    loadListener.onRequestLoadMoreRetry();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    public void hideLoadMore() {
        loadMoreLayout.setVisibility(GONE);
    }

    /**
     * A showAll of "0" installs view as the empty view and shows it if the adapter has no items;
     * any other value, including null, shows the loading footer instead.
     */
    public void showData(View view, String showAll) {
        if ("0".equals(showAll)) {
            setEmptyView(view);
            updateEmptyState();
        } else {
            showLoadingMore();
        }
    }

    /**
     * A showAll of "0" shows view as a tappable error view that calls onRequestRetry; any other
     * value shows the footer button that calls onRequestLoadMoreRetry. Both paths end the pending
     * refresh or load through finishRefresh.
     */
    public void showStatus(View view, RetryListener listener, String showAll) {
        if (showAll.equals("0")) {
            showErrorView(view);
        } else {
            showLoadMoreButton();
        }
        this.loadListener = listener;
        finishRefresh();
    }

    /**
     * Making the view clickable lets it consume taps rather than passing them to views behind it.
     */
    public void setEmptyView(View view) {
        if (view != null) {
            view.setClickable(true);

            // A view can have only one parent, so it is detached from any current parent before it
            // is added to the container.
            ViewParent newViewParent = view.getParent();
            if (newViewParent != null && (newViewParent instanceof ViewGroup)) {
                ((ViewGroup) newViewParent).removeView(view);
            }

            if (emptyView != null) {
                container.removeView(emptyView);
            }

            final FrameLayout.LayoutParams layoutParams = toFrameLayoutParams(view.getLayoutParams());
            if (layoutParams != null) {
                container.addView(view, layoutParams);
            } else {
                container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        // Passing null clears the reference, after which updateEmptyState no longer changes
        // visibility. A new view starts hidden until updateEmptyState decides.
        emptyView = view;
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Copies width and height into FrameLayout params, keeping gravity from LinearLayout params
     * and using CENTER otherwise; null input returns null so the caller falls back to
     * MATCH_PARENT.
     */
    private static FrameLayout.LayoutParams toFrameLayoutParams(ViewGroup.LayoutParams layoutParams) {
        FrameLayout.LayoutParams frameLayoutParams = null;
        if (layoutParams != null) {
            frameLayoutParams = new FrameLayout.LayoutParams(layoutParams);
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                frameLayoutParams.gravity = ((LinearLayout.LayoutParams) layoutParams).gravity;
            } else {
                frameLayoutParams.gravity = Gravity.CENTER;
            }
        }

        return frameLayoutParams;
    }


    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (scrollListener != null) {
                PullToRefreshRecyclerView2.this.scrollListener.onScrollStateChanged2(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (scrollListener != null) {
                PullToRefreshRecyclerView2.this.scrollListener.onScrolled2(recyclerView, dx, dy);
            }
            if (loadMoreEnabled == false) {
                return;
            }
            // Example with LinearLayoutManager and 20 items: if the last visible position is 17,
            // 17 < 19 hides the footer and returns. If it is 19, the check passes, and a downward
            // scroll (dy > 0) shows the loading footer and calls onLoadMore once.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int totalCount = layoutManager.getItemCount();
            int lastVisibleItem = 0;
            int firstVisible = 0;
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                firstVisible = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                firstVisible = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
            }
            if (lastVisibleItem < totalCount - 1) {
                hideLoadMore();
                return;
            }

            // Reaching the end without scrolling forward, for example after a data change or an
            // upward scroll, does not request another page.
            if (dy <= 0) {
                return;
            }
            if (loadMoreListener != null) {
                // The footer is shown on every forward scroll at the end, but loadingMore limits
                // the listener call to one until finishRefresh.
                PullToRefreshRecyclerView2.this.showLoadingMore();
                if (!loadingMore) {
                    loadingMore = true;
                    loadMoreListener.onLoadMore();
                }
            }
        }

    }

    private void showErrorView(View view) {
        setEmptyView(view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if (loadListener != null) {
                    loadListener.onRequestRetry();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        updateEmptyState();
    }
    /**
     * Does nothing until an empty view is set. Otherwise a missing adapter or zero items hides the
     * list and shows the empty view, and one or more items do the reverse.
     */
    private void updateEmptyState() {
        if (emptyView != null) {
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * These three callbacks cover a full data change plus the insertions and removals that change
     * the item count.
     */
    private final RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

}
