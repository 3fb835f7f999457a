/*
 * Reloads videos on swipe-to-refresh with refreshType "old". It clears the loading flag that
 * VideoLoadMoreListener checks before calling loadVideos.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

class VideoRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final VideoFragment fragment;

    VideoRefreshListener(VideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        this.fragment.refreshType = "old";
        this.fragment.loading = false;
        VideoFragment.loadVideos(this.fragment, false);
    }
}
