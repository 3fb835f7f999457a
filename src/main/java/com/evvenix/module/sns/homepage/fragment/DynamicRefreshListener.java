/*
 * Handles swipe-to-refresh on the dynamic feed. It first stops any playing video, then either
 * reloads the feed with refreshType "old" or only starts the pull-refresh view's refresh.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;

import com.evvenix.module.sns.helper.RequestUtils;

class DynamicRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final MatchDynamicFragment fragment;

    DynamicRefreshListener(MatchDynamicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        // Stop and release a playing video before the list is reloaded
        if (!(this.fragment.videoPlayer == null || TextUtils.isEmpty(this.fragment.playingUrl))) {
            this.fragment.videoPlayer.pause();
            this.fragment.videoPlayer.releaseVideoAndVideoView();
            // 8 is View.GONE, so the video area is hidden and takes no space.
            this.fragment.videoLayout.setVisibility(8);
        }
        // The feed reloads when pendingRefresh is set or when isFastClickWithin(2500L) returns
        // true; otherwise only startRefresh runs and no load is requested here.
        if (this.fragment.pendingRefresh || RequestUtils.isFastClickWithin(2500L)) {
            this.fragment.pendingRefresh = false;
            this.fragment.refreshType = "old";
            MatchDynamicFragment.loadFeeds(this.fragment, false);
            return;
        }
        this.fragment.pullRefreshView.startRefresh();
    }
}
