/*
 * On swipe-to-refresh, requests the player list for the fragment's gameId straight from httpDao;
 * no refreshType is set.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

class PlayerRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final PlayerFragment fragment;

    PlayerRefreshListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        this.fragment.httpDao.getPlayerList(this.fragment.gameId, 35115, false);
    }
}
