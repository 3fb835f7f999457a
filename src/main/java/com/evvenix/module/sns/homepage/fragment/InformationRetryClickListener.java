/*
 * Retries a failed news load: it hides the error layout, shows the loading layout and calls
 * loadNews with refreshType "old".
 */
package com.evvenix.module.sns.homepage.fragment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class InformationRetryClickListener implements View.OnClickListener {
    final MatchInformationFragment fragment;

    InformationRetryClickListener(MatchInformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The tracing enter and exit hooks bracket the whole handler body.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        this.fragment.errorLayout.setVisibility(8);
        this.fragment.loadingLayout.setVisibility(0);
        this.fragment.refreshType = "old";
        MatchInformationFragment.loadNews(this.fragment, false);
        NBSEventTraceEngine.onClickEventExit();
    }
}
