/*
 * A FrameLayout that inflates a refresh layout around a RecyclerView, plus a footer progress view
 * and an optional empty view. The empty view is built from a ViewStub when an XML attribute names
 * a layout. The pull gesture stays disabled until setLoadMoreListener is called. The loadingMore
 * flag gates load-more on scroll: startRefresh, finishRefresh and the scroll trigger all set it,
 * and only finishLoading clears it. Callers must call finishLoading after each refresh or page.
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
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.evvenix.module.sns.R;

/**
 * 带下拉刷新的通用UI
 */
public class RecyclerViewLayout extends FrameLayout {

    private View dataLayout;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    protected ViewStub emptyStub;
    protected View emptyLayout;

    protected View moreProgress;
    /**
     * While true, scrolling to the end does not request another page.
     */
    private boolean loadingMore;

    private RecyclerViewLoadListener loadMoreListener;
    /**
     * A layout resource id for the empty view, or 0 when none is given; 0 means no empty layout is
     * ever inflated.
     */
    private int emptyViewResId;
    public RecyclerViewLayout(Context context) {
        super(context);
        initViews();
    }

    public RecyclerViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before initViews because initViews uses emptyViewResId; the
        // one-argument constructor skips this, so it never gets an empty layout.
        readAttributes(attrs);
        initViews();
    }

    protected void readAttributes(AttributeSet attrs) {
        final TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.RecyclerviewLayout);
        try {
            emptyViewResId = styledAttrs.getResourceId(R.styleable.RecyclerviewLayout_recyclerviewEmptyView, 0);
        }finally {
            styledAttrs.recycle();
        }
    }

    private void initViews() {
        // In the layout editor no children are inflated, so every view field stays null there.
        if(isInEditMode()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.layout_recyclerview, this);

        dataLayout = view.findViewById(R.id.data_layout);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipeLayout.setColorSchemeColors(Color.RED,Color.GREEN,Color.BLUE);
        // The pull gesture stays off until a listener exists to handle it.
        swipeLayout.setEnabled(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int totalCount = layoutManager.getItemCount();
                int lastVisibleItem = 0;
                int firstVisible = 0;
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    firstVisible = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager linearLayoutManager = (GridLayoutManager) layoutManager;
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    firstVisible = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                }
                // Example with 30 items: a last visible position of 28 gives 28 < 29 and returns;
                // at 29 a scroll in either direction triggers one page load.
                if (loadingMore || lastVisibleItem < totalCount - 1) {
                    return;
                }
                // Either a horizontal or a vertical forward scroll counts, so horizontal lists
                // page too.
                if (dx > 0 || dy > 0) {
                    loadingMore = true;
                    // loadingMore stays true and the footer progress shows. Only finishLoading
                    // re-arms load-more, also when the listener calls it from onLoadMore.
                    finishRefresh();
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        });
        moreProgress = view.findViewById(R.id.more_progress);
        moreProgress.setVisibility(GONE);

        emptyStub = (ViewStub)view.findViewById(R.id.empty_stub);
        if(emptyViewResId != 0) {
            emptyStub.setLayoutResource(emptyViewResId);
            emptyLayout = emptyStub.inflate();
        }
        // Once the stub is inflated, setVisibility on the stub is applied to the inflated view, so
        // this starts the empty layout hidden.
        emptyStub.setVisibility(GONE);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(VISIBLE);
    }

    /**
     * Has no effect when no empty layout was inflated, so the data layout then stays as it is.
     */
    public void showEmptyView(boolean show) {
        if(show) {
            if(emptyLayout != null) {
                dataLayout.setVisibility(GONE);
                emptyLayout.setVisibility(VISIBLE);
            }
        } else {
            if(emptyLayout != null) {
                dataLayout.setVisibility(VISIBLE);
                emptyLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * Setting loadingMore blocks scroll-triggered load-more during a refresh. The spinner is
     * started through post so it takes effect even when this is called before the view is laid
     * out.
     */
    public void startRefresh() {
        loadingMore = true;
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        moreProgress.setVisibility(GONE);
        if(emptyLayout != null) {
            emptyLayout.setVisibility(GONE);
        }
    }

    /**
     * Stops the spinner at once and shows the footer progress, but leaves loadingMore true, so
     * load-more stays blocked until finishLoading.
     */
    public void finishRefresh() {
        loadingMore = true;
        swipeLayout.setRefreshing(false);
        moreProgress.setVisibility(VISIBLE);
    }

    /**
     * Ends both refresh and load-more. The spinner is stopped through post to match startRefresh's
     * posted start, and load-more on scroll is re-armed.
     */
    public void finishLoading() {
        loadingMore = false;
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        });
        moreProgress.setVisibility(GONE);
    }

    /**
     * Enables the pull gesture. Each pull runs startRefresh before onRefresh3, so a page load
     * cannot start while the refresh is pending.
     */
    public void setLoadMoreListener(RecyclerViewLoadListener listener) {
        this.loadMoreListener = listener;
        swipeLayout.setEnabled(true);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh();
                loadMoreListener.onRefresh3();
            }
        });
    }

    public interface RecyclerViewLoadListener {
        void onRefresh3();
        void onLoadMore();
    }

}
