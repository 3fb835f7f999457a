/*
 * On swipe-to-refresh, requests the main schedule for the fragment's competitionId through
 * httpDao, with the same arguments the retry listener uses.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

class ScheduleRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final MatchScheduleFragment fragment;

    ScheduleRefreshListener(MatchScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        this.fragment.httpDao.getMatchMainSchedule(this.fragment.competitionId, 5018, false);
    }
}
