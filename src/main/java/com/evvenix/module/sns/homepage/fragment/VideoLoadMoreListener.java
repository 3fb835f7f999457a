/*
 * Loads the next page of videos with refreshType "new" when the list asks for more, but skips the
 * call while the fragment's loading flag is true.
 */
package com.evvenix.module.sns.homepage.fragment;

import com.evvenix.module.sns.widget.PullToRefreshRecyclerView;

class VideoLoadMoreListener implements PullToRefreshRecyclerView.LoadMoreListener {
    final VideoFragment fragment;

    VideoLoadMoreListener(VideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        if (!this.fragment.loading) {
            this.fragment.refreshType = "new";
            VideoFragment.loadVideos(this.fragment, false);
        }
    }
}
