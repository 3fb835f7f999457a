/*
 * Combines a SwipeRefreshLayout, a RecyclerView, a footer progress view and an optional empty view
 * into one FrameLayout. Pull-to-refresh stays disabled until setRefreshListener is called; a
 * refresh then calls startRefresh and the listener's onRefresh2, while scrolling to the last item
 * calls showLoadMore and onLoadMore. The loadingMore flag is shared: startRefresh and showLoadMore
 * set it, and finishLoad is the only call that clears it, so callers need finishLoad after either
 * kind of load before load-more can fire again. showEmpty swaps the data area and the empty view,
 * but only when an empty layout was given through the recyclerviewEmptyView attribute.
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
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.evvenix.module.sns.R;

public class RecyclerViewLayout extends FrameLayout {
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;

    /**
     * Layout resource for the empty view, 0 when none was given; only the attribute constructor
     * reads it, so the one-argument constructor never has an empty view.
     */
    private int emptyViewResId;
    private boolean loadingMore;
    private RefreshLoadListener listener;

    protected ViewStub emptyStub;
    protected View moreProgress;
    protected View emptyView;

    public interface RefreshLoadListener {
        void onRefresh2();

        void onLoadMore();
    }

    public RecyclerViewLayout(Context context) {
        super(context);
        initView();
    }

    public RecyclerViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before initView, which decides from emptyViewResId whether to inflate the empty
        // layout.
        readAttributes(attrs);
        initView();
    }

    protected void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RecyclerviewLayout);

        try {
            emptyViewResId = typedArray.getResourceId(R.styleable.RecyclerviewLayout_recyclerviewEmptyView, 0);
        } finally {
            typedArray.recycle();
        }
    }

    private View dataLayout;

    private void initView() {
        // In the layout editor nothing is inflated and every view field stays null.
        if (!isInEditMode()) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_recyclerview, this);

            dataLayout = view.findViewById(R.id.data_layout);
            swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
            swipeLayout.setColorSchemeColors(0xffff0000,0xff00ff00,0xff0000ff);
            // Disabled here and enabled only by setRefreshListener, so the pull gesture does
            // nothing until a listener is set.
            swipeLayout.setEnabled(false);

            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int lastPosition = 0;
                    int firstPosition = 0;

                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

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

                    // The flag is set before the callback so scrolls during it cannot fire again.
                    // It is set even with no listener, and only finishLoad clears it, also when the
                    // listener calls it from onLoadMore.
                    if (!loadingMore && lastPosition >= totalItemCount - 1 && (dx > 0 || dy > 0)) {
                        loadingMore = true;
                        showLoadMore();

                        if (listener != null) {
                            listener.onLoadMore();
                        }
                    }
                }
            });

            moreProgress = view.findViewById(R.id.more_progress);
            moreProgress.setVisibility(GONE);

            emptyStub = (ViewStub) view.findViewById(R.id.empty_stub);
            if (emptyViewResId != 0) {
                emptyStub.setLayoutResource(emptyViewResId);
                emptyView = emptyStub.inflate();
            }
            // Once inflated, the stub hands visibility calls to the inflated view, so this hides
            // the empty view until showEmpty(true); without an empty layout it hides the bare
            // stub.
            emptyStub.setVisibility(View.GONE);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(VISIBLE);
    }

    /**
     * Does nothing when no empty layout was configured, so the data area then stays visible.
     */
    public void showEmpty(boolean empty) {
        if (empty) {
            if (emptyView != null) {
                dataLayout.setVisibility(GONE);
                emptyView.setVisibility(VISIBLE);
            }
        } else {
            if (emptyView != null) {
                dataLayout.setVisibility(VISIBLE);
                emptyView.setVisibility(GONE);
            }
        }
    }

    /**
     * Setting the flag keeps a scroll to the end during a refresh from also starting a load-more.
     */
    public void startRefresh() {
        loadingMore = true;
        // setRefreshing(true) is posted rather than called directly, so it runs after pending
        // layout work.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        moreProgress.setVisibility(GONE);

        if (emptyView != null) {
            emptyView.setVisibility(GONE);
        }
    }

    /**
     * Also stops any refresh spinner so only the footer progress shows.
     */
    public void showLoadMore() {
        loadingMore = true;

        swipeLayout.setRefreshing(false);
        moreProgress.setVisibility(VISIBLE);
    }

    public void finishLoad() {
        loadingMore = false;
        // Posted like the call in startRefresh, so it runs after any still-queued
        // setRefreshing(true) and the spinner ends off.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        });
        moreProgress.setVisibility(GONE);
    }

    public void setRefreshListener(RefreshLoadListener listener) {
        this.listener = listener;

        swipeLayout.setEnabled(true);
        // The callback reads the listener field each time, so a later setRefreshListener replaces
        // the target; startRefresh runs first so the flag is set before onRefresh2 starts loading.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh();
                RecyclerViewLayout.this.listener.onRefresh2();
            }
        });
    }
}
