/*
 * Retries the schedule request after an error. It shows the loading layout (0 is View.VISIBLE) and
 * hides the error layout (8 is View.GONE) before calling getMatchMainSchedule.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class ScheduleRetryClickListener implements View.OnClickListener {
    final MatchScheduleFragment fragment;

    ScheduleRetryClickListener(MatchScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        this.fragment.loadingLayout.setVisibility(0);
        this.fragment.errorLayout.setVisibility(8);
        this.fragment.httpDao.getMatchMainSchedule(this.fragment.competitionId, 5018, false);
        NBSEventTraceEngine.onClickEventExit();
    }
}
