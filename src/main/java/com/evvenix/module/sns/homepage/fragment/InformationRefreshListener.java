/*
 * Reloads the information fragment's news on swipe-to-refresh, setting refreshType to "old" before
 * loadNews runs.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

class InformationRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final MatchInformationFragment fragment;

    InformationRefreshListener(MatchInformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        this.fragment.refreshType = "old";
        MatchInformationFragment.loadNews(this.fragment, false);
    }
}
