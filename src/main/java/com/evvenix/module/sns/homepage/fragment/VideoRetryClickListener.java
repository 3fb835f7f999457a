/*
 * Retries loading videos after an error: it swaps the error layout for the loading layout, sets
 * refreshType "old", clears the loading flag that load-more checks, and calls loadVideos.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class VideoRetryClickListener implements View.OnClickListener {
    final VideoFragment fragment;

    VideoRetryClickListener(VideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        this.fragment.errorLayout.setVisibility(8);
        this.fragment.loadingLayout.setVisibility(0);
        this.fragment.refreshType = "old";
        this.fragment.loading = false;
        VideoFragment.loadVideos(this.fragment, false);
        NBSEventTraceEngine.onClickEventExit();
    }
}
