/*
 * Retries the match list after an error: it swaps the error layout for the loading layout and
 * calls loadMatches with refreshType "new". The other retry listeners here use "old" or set no
 * type.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class ListRetryClickListener implements View.OnClickListener {
    final MatchListFragment fragment;

    ListRetryClickListener(MatchListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        this.fragment.errorLayout.setVisibility(8);
        this.fragment.loadingLayout.setVisibility(0);
        this.fragment.refreshType = "new";
        MatchListFragment.loadMatches(this.fragment, false);
        NBSEventTraceEngine.onClickEventExit();
    }
}
