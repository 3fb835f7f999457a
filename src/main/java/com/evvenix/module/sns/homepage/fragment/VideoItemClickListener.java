/*
 * Opens the news detail screen for a tapped video. The video id goes in as "topic_id" and the
 * fragment's gameName as "game", the same keys the news list uses.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.content.Intent;

import com.evvenix.module.sns.homepage.adapter.VideoAdapter;
import com.evvenix.module.sns.homepage.bean.VideoBean;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.support.component.util.ActivityLauncher;

class VideoItemClickListener implements VideoAdapter.VideoClickListener {
    final VideoFragment fragment;

    VideoItemClickListener(VideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVideoClick(VideoBean.Videos videos) {
        Intent intent = new Intent(this.fragment.getActivity(), NewsDetailActivity.class);
        intent.putExtra("topic_id", videos.getId());
        intent.putExtra("game", this.fragment.gameName);
        ActivityLauncher.startActivity(this.fragment.getActivity(), intent);
    }
}
