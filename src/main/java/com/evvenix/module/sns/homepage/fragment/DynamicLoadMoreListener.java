/*
 * Loads the next page of dynamic feeds when the list asks for more, but only while the fragment's
 * pendingRefresh flag is true.
 */
package com.evvenix.module.sns.homepage.fragment;

import com.evvenix.module.sns.widget.PullToRefreshRecyclerView;

class DynamicLoadMoreListener implements PullToRefreshRecyclerView.LoadMoreListener {
    final MatchDynamicFragment fragment;

    DynamicLoadMoreListener(MatchDynamicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        if (this.fragment.pendingRefresh) {
            // The flag is cleared before loading, so further load-more callbacks do nothing until
            // pendingRefresh becomes true again.
            this.fragment.pendingRefresh = false;
            this.fragment.refreshType = "new";
            MatchDynamicFragment.loadFeeds(this.fragment, false);
        }
    }
}
