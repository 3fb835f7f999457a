/*
 * Wraps a RecyclerView and a load-more footer inside a SwipeRefreshLayout, giving pull-down
 * refresh from the parent and load-more on scrolling to the end. A scroll listener fires the
 * LoadMoreListener once the last item is visible and the list is moving forward. The loadingMore
 * flag then blocks further calls until finishLoadMore clears it. setNoMoreData switches the footer
 * to an end message and hides it two seconds later. Callers set the layout manager, adapter and
 * listener through the RefreshableView methods, which forward to the inner RecyclerView.
 */
package com.evvenix.module.sns.esports.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;

/**
 * 封装了上拉刷新和下拉刷新的列表控件
 */
public class PullToRefreshRecyclerView extends SwipeRefreshLayout implements RefreshableView {

    /**
     * True from the moment load-more fires until finishLoadMore; while true, scrolling to the end
     * does nothing.
     */
    private boolean loadingMore = false;

    private LinearLayout rootLayout;
    private RecyclerView recyclerView;
    private LoadMoreListener loadMoreListener;
    private TextView loadMoreText;
    private View loadMoreLayout;
    private View loadingView;
    private ScrollEventListener scrollListener;
    private ScrollStateListener internalScrollListener;


    public PullToRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }


    private void initLayout() {
        resetState();
        initViews();
        initScrollListener();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
    }

    private void initViews() {
        // Inflated without a parent and added as this layout's content child, so the pull gesture
        // wraps both the list and the footer.
        rootLayout = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.pull_to_refresh_layout, null);
        addView(rootLayout);

        TypedArray typedArray = getContext().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        // Spinner color comes from the theme's t_7 attribute, with a fixed fallback when the theme
        // lacks it.
        int color = typedArray.getColor(R.styleable.EvvenixTheme_t_7,0xffff0000);
        typedArray.recycle();

        setColorSchemeColors(color);

        recyclerView = (RecyclerView) rootLayout.findViewById(R.id.pull_to_refresh_recycler_view);
        recyclerView.setHasFixedSize(true);
        loadMoreLayout = rootLayout.findViewById(R.id.load_more_layout);
        // The footer stays hidden until a load-more starts.
        loadMoreLayout.setVisibility(GONE);
        loadingView = rootLayout.findViewById(R.id.load_more_loading);
        loadMoreText = (TextView) rootLayout.findViewById(R.id.load_more_tv);
    }

    private void resetState() {
        loadingMore = false;
    }


    /**
     * Forwards scroll-state changes to scrollListener when one is set, and decides in onScrolled
     * whether to start loading more.
     */
    private class ScrollStateListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (scrollListener != null)
                scrollListener.onScrollStateChanged2(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int lastPosition = 0;
            int firstPosition = 0;

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            // With a manager that is neither a LinearLayoutManager nor a subclass of it,
            // lastPosition stays 0, so loading starts only when the list holds at most one item.
            int totalItemCount = layoutManager.getItemCount();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) layoutManager);
                lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                firstPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

            } else if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = ((GridLayoutManager) layoutManager);
                lastPosition = gridLayoutManager.findLastVisibleItemPosition();
                firstPosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
            }

            // Fires when the last visible position reaches the final item and the scroll moved
            // right or down; zero deltas, as after a plain layout pass, never trigger. Example:
            // with 20 items, last visible position 19 passes since 19 >= 19. Without a listener
            // nothing changes, not even the flag.
            if (!loadingMore && lastPosition >= totalItemCount - 1 && (dx > 0 || dy > 0)) {
                if (loadMoreListener != null) {
                    loadMoreLayout.setVisibility(VISIBLE);
                    loadingView.setVisibility(VISIBLE);
                    loadMoreText.setText("正在载入更多数据...");
                    loadingMore = true;
                    loadMoreListener.onLoadMore();
                }
            }
        }
    }

    private void initScrollListener() {
        internalScrollListener = new ScrollStateListener();
        recyclerView.addOnScrollListener(internalScrollListener);
    }

    @Override
    public void finishRefresh() {
        setRefreshing(false);
    }

    @Override
    public void setNoMoreData(boolean noMore) {
        // The end message shows for 2000ms, then the footer hides; calling with false hides it at
        // once, though a still-pending delayed hide will also run later.
        if (noMore) {
            loadingView.setVisibility(GONE);
            loadMoreText.setText("真的已经到底啦！");

            loadMoreLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMoreLayout.setVisibility(GONE);
                }
            }, 2000);


        } else {
            loadMoreLayout.setVisibility(GONE);
        }
    }

    @Override
    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView != null ? recyclerView.getLayoutManager() : null;
    }


    @Override
    public void finishLoadMore(boolean hasMore) {
        if (getLayoutManager() != null) {
            loadingMore = false;
        }
    }


    @Override
    public void release() {
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 设置recycle view的layout manager.
     *
     * @param manager
     */
    @Override
    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(manager);
        }
    }


    /**
     * Of these, only onScrollStateChanged2 is called from this class.
     */
    public interface ScrollEventListener {
        void onScrollStateChanged2(RecyclerView recyclerView, int state);

        void onScrolled2(RecyclerView recyclerView, int dx, int dy);

        void onScrollEvent(RecyclerView recyclerView, int dx, int dy, int totalDy);

    }

    /**
     * 加载更多回调接口
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }
}
