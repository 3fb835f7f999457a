/*
 * Retries the team list after an error: it shows the loading layout, hides the error layout, and
 * repeats getHomeTeamList with the fragment's gameId between the tracing hooks.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class TeamsRetryClickListener implements View.OnClickListener {
    final MatchTeamsFragment fragment;

    TeamsRetryClickListener(MatchTeamsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        this.fragment.loadingLayout.setVisibility(0);
        this.fragment.errorLayout.setVisibility(8);
        this.fragment.httpDao.getHomeTeamList(this.fragment.gameId, 5019, false);
        NBSEventTraceEngine.onClickEventExit();
    }
}
