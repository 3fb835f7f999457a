/*
 * Routes taps on dynamic-feed items. A like from a logged-in user animates the view and goes
 * through the fragment's likeTopic; otherwise a page is opened through the page router. Item and
 * comment taps open the topic detail, and avatar taps open either the template page or a routed
 * page, depending on a flag.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evvenix.base.AppContext;
import com.evvenix.module.sns.homepage.activity.CommonTemplatePageActivity;
import com.evvenix.module.sns.topic.bean.FeedsBean;
import com.evvenix.module.sns.topic.callback.TopicListener;
import com.evvenix.support.component.util.ActivityLauncher;
import com.umeng.analytics.MobclickAgent;

class DynamicTopicListener implements TopicListener {
    final MatchDynamicFragment fragment;

    DynamicTopicListener(MatchDynamicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTopicUpClick(View animation, FeedsBean feed, int position, boolean toCancel) {
        try {
            if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                // currentFeed and currentPosition are set first, so they already hold this item
                // when likeTopic runs.
                this.fragment.currentFeed = feed;
                this.fragment.currentPosition = position;
                animation.startAnimation(this.fragment.likeAnimation);
                this.fragment.likeTopic(position, toCancel);
                return;
            }
            // Not logged in: open the login page first
            Bundle bundle = new Bundle();
            // The user id of the feed at this position is made a string by concatenation and sent
            // under "topicid". A bad position throws, and the catch below only prints the trace.
            bundle.putString("topicid", this.fragment.feedList.get(position).getUser_id() + "");
            bundle.putInt("from", 804);
            AppContext.getInstance().getPageRouter().openPage(this.fragment.getActivity(), 0, bundle, 804);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTopicItemClick(int position) {
        // Item and comment taps both go to the fragment's static openTopicDetail with the same
        // position.
        MatchDynamicFragment.openTopicDetail(this.fragment, position);
    }

    @Override
    public void onTopicDownClick(int position, boolean toCancel) {
    }

    @Override
    public void onTopicCommentClick(int position) {
        MatchDynamicFragment.openTopicDetail(this.fragment, position);
    }

    @Override
    public void onUserAvatarClick(int position) {
    }

    @Override
    public void onUserAvatarClick(int position, String teamLabel) {
    }

    @Override
    public void onUserAvatarClick(int position, String teamLabel, String flag) {
        try {
            // An analytics event is logged first. "1".equals(flag) is false for a null flag, so
            // null or any other value takes the router branch; both branches pass teamLabel as
            // "user_id".
            MobclickAgent.onEvent(this.fragment.getActivity(), "Frontpage_headArea");
            if ("1".equals(flag)) {
                Intent intent = new Intent(this.fragment.getActivity(), CommonTemplatePageActivity.class);
                intent.putExtra("user_id", teamLabel);
                ActivityLauncher.startActivity(this.fragment.getActivity(), intent);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("user_id", teamLabel);
            AppContext.getInstance().getPageRouter().openPage(this.fragment.getActivity(), 1, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTopicUpClick(View view, int position, boolean toCancel) {
    }

    @Override
    public void onTopicDelClick(int position) {
    }
}
