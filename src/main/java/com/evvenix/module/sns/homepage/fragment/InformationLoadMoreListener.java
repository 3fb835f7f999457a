/*
 * Asks the information fragment for more news when the list reaches its end, tagging the load
 * "new"; unlike the feed and video versions, no flag guards the call.
 */
package com.evvenix.module.sns.homepage.fragment;

import com.evvenix.module.sns.widget.PullToRefreshRecyclerView;

class InformationLoadMoreListener implements PullToRefreshRecyclerView.LoadMoreListener {
    final MatchInformationFragment fragment;

    InformationLoadMoreListener(MatchInformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        this.fragment.refreshType = "new";
        MatchInformationFragment.loadNews(this.fragment, false);
    }
}
