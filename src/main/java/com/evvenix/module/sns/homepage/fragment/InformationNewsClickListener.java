/*
 * Opens the news detail screen for a tapped news item in the information fragment.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.content.Intent;

import com.evvenix.module.sns.homepage.adapter.MatchNewsAdapter;
import com.evvenix.module.sns.homepage.bean.MatchMainNewsBean;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.support.component.util.ActivityLauncher;

class InformationNewsClickListener implements MatchNewsAdapter.OnMatchNewsClickListener {
    final MatchInformationFragment fragment;

    InformationNewsClickListener(MatchInformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMatchNewsClick(MatchMainNewsBean.MatchNewsBean newsBean) {
        Intent intent = new Intent(this.fragment.getActivity(), NewsDetailActivity.class);
        // The item's id goes in as "topic_id", and "game" comes from the item itself rather than
        // from the fragment.
        intent.putExtra("topic_id", newsBean.getId());
        intent.putExtra("game", newsBean.getGame());
        ActivityLauncher.startActivity(this.fragment.getActivity(), intent);
    }
}
