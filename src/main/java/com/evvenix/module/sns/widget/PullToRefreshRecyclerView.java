/*
 * Wraps a RecyclerView in a SwipeRefreshLayout and adds a load-more footer, forwarding adapter,
 * layout manager and listener calls to the inner list. A scroll listener waits for a forward
 * scroll that reaches the last item. It then shows the footer, either as a spinner or as an end
 * message depending on setNoMoreData, and calls the LoadMoreListener. The loading flag blocks
 * further triggers until setLoadMoreEnabled clears it.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;

public class PullToRefreshRecyclerView extends SwipeRefreshLayout implements RecyclerContainer{

    /**
     * True while a load-more is pending; while it is set, scrolls neither hide the footer nor fire
     * again.
     */
    private boolean loading = false;

    private RecyclerView recyclerView;

    private View loadMoreLayout;

    private View loadingView;

    private TextView loadMoreText;

    private LinearLayout rootLayout;

    private LoadMoreListener loadMoreListener;


    private LoadMoreScrollListener scrollListener;

    /**
     * When true, reaching the end shows the end text instead of the spinner, but the listener is
     * still called.
     */
    private boolean noMoreData = false;

    private ScrollCallback scrollCallback;

    public PullToRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflation must come first, because the scroll listener is added to the RecyclerView it
     * creates.
     */
    private void init() {
        resetLoading();
        inflateLayout();
        attachScrollListener();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager)
    {
        // Calls made before the inner list exists are ignored.
        if(recyclerView!=null)
        {
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    private void inflateLayout() {
        rootLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_layout, null);
        addView(rootLayout);

        // The spinner colour comes from the theme's t_7 attribute, or red if the theme has none.
        TypedArray typedArray = getContext().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        int color = typedArray.getColor(R.styleable.EvvenixTheme_t_7, Color.RED);
        typedArray.recycle();
        setColorSchemeColors(color);

        recyclerView = (RecyclerView) rootLayout.findViewById(R.id.pull_to_refresh_recycler_view);
        recyclerView.setHasFixedSize(true);
        loadMoreLayout = rootLayout.findViewById(R.id.load_more_layout);
        loadMoreLayout.setVisibility(View.GONE);
        loadingView = rootLayout.findViewById(R.id.load_more_loading);
        loadMoreText = (TextView) rootLayout.findViewById(R.id.load_more_tv);
    }

    private void resetLoading() {
        loading = false;
    }

    private void attachScrollListener() {
        scrollListener = new LoadMoreScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
    }


    /**
     * Only clears the refresh indicator; it neither shows one nor calls a listener.
     */
    @Override
    public void startRefresh() {
        setRefreshing(false);
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        // Turning it on swaps the footer to the end text but keeps its visibility; turning it off
        // hides the footer.
        if (noMoreData) {
            loadingView.setVisibility(View.GONE);
            loadMoreText.setText("真的已经到底啦！");
        } else {
            loadMoreLayout.setVisibility(View.GONE);
        }
        this.noMoreData = noMoreData;
    }

    /**
     * Turns pull-to-refresh on or off; load-more is not affected.
     */
    @Override
    public void setRefreshEnabled(boolean isEnable) {
        setEnabled(isEnable);
    }

    @Override
    public void setPullListener(LoadMoreListener listener) {
        loadMoreListener = listener;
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
    public void setLoadMoreEnabled(boolean enabled) {
        // Whatever the argument, this only clears the pending flag, and only once a layout manager
        // is set.
        if(getLayoutManager() != null) {loading = false;}

    }

    @Override
    public RecyclerView getRecyclerView(){
        return recyclerView;
    }

    @Override
    public void finishLoading() {

    }

    public interface LoadMoreListener {

        void onLoadMore();

    }

    public void setScrollCallback(ScrollCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (scrollCallback != null) {
                scrollCallback.onScrollStateChanged2(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (scrollCallback != null) {
                scrollCallback.onScrolled2(recyclerView, dx, dy);
            }
            // GridLayoutManager extends LinearLayoutManager, so the first branch also handles
            // grids. Other managers leave lastVisibleItem at 0, which passes the end check only
            // with at most one item.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int totalItemCount = layoutManager.getItemCount();
            int lastVisibleItem = 0;
            int firstVisibleItem = 0;
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            } else if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                firstVisibleItem = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
            }

            // Fires only when nothing is pending, the last item is visible and the scroll moved
            // right or down. With 20 items, item 19 visible and dy 12, it triggers; with dy -12 it
            // returns, and while idle it hides the footer.
            if (loading || lastVisibleItem < totalItemCount - 1 || (dx <= 0 && dy <= 0)) {
                if (!loading && loadMoreLayout != null) {
                    loadMoreLayout.setVisibility(View.GONE);
                }
                return;
            }

            // With noMoreData, loading stays false, so each later forward scroll at the end calls
            // the listener again.
            if (loadMoreListener != null) {
                if (noMoreData) {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    loadMoreText.setText("真的已经到底啦！");
                    loading = false;
                } else {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                    loadMoreText.setText("正在载入更多数据...");
                    loading = true;
                }
                loadMoreListener.onLoadMore();
            }
        }

    }

    /**
     * Only onScrolled2 and onScrollStateChanged2 are called from this class.
     */
    public interface ScrollCallback {
        void onScrolled2(RecyclerView recyclerView, int dx, int dy);

        void onScrolledWithExtra(RecyclerView recyclerView, int dx, int dy, int delta);

        void onScrollStateChanged2(RecyclerView recyclerView, int newState);
    }

}
