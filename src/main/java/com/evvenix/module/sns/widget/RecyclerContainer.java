/*
 * Defines the contract for a paginated list container with pull-to-refresh: it exposes its
 * RecyclerView and layout manager, accepts an adapter and a pull listener, and switches the
 * refresh, load-more and end-of-data states.
 */
package com.evvenix.module.sns.widget;

import android.support.v7.widget.RecyclerView;

public interface RecyclerContainer {
    void startRefresh();

    void setAdapter(RecyclerView.Adapter adapter);

    void setLayoutManager(RecyclerView.LayoutManager layoutManager);

    void setPullListener(PullToRefreshRecyclerView.LoadMoreListener listener);

    void setRefreshEnabled(boolean isEnable);

    void setNoMoreData(boolean noMoreData);

    RecyclerView.LayoutManager getLayoutManager();

    void setLoadMoreEnabled(boolean isEnable);

    RecyclerView getRecyclerView();

    void finishLoading();
}
