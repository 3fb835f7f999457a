/*
 * Retries the competition summary request for the fragment's competitionId. Unlike the other retry
 * listeners, it changes no layout visibility itself.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class SummaryRetryClickListener implements View.OnClickListener {
    final MatchSummaryFragment fragment;

    SummaryRetryClickListener(MatchSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        this.fragment.httpDao.getMatchMainSummary(this.fragment.competitionId, 5017, false);
        NBSEventTraceEngine.onClickEventExit();
    }
}
