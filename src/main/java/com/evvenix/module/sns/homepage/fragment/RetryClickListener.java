/*
 * Retries the dynamic feed: it hides the error layout, shows the loading layout and calls
 * loadFeeds with refreshType "old". Unlike the refresh listener, it ignores pendingRefresh.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class RetryClickListener implements View.OnClickListener {
    final MatchDynamicFragment fragment;

    RetryClickListener(MatchDynamicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        this.fragment.errorLayout.setVisibility(8);
        this.fragment.loadingLayout.setVisibility(0);
        this.fragment.refreshType = "old";
        MatchDynamicFragment.loadFeeds(this.fragment, false);
        NBSEventTraceEngine.onClickEventExit();
    }
}
