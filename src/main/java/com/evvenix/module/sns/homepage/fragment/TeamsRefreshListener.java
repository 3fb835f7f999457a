/*
 * On swipe-to-refresh, requests the team list for the fragment's gameId through httpDao, with the
 * same arguments as the retry listener.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

class TeamsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final MatchTeamsFragment fragment;

    TeamsRefreshListener(MatchTeamsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        this.fragment.httpDao.getHomeTeamList(this.fragment.gameId, 5019, false);
    }
}
