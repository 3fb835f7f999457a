/*
 * Handles actions on rows of the match list. A match tap opens its competition's template page,
 * and the follow action opens the match detail. The alarm toggle sends a reminder request for a
 * logged-in user and otherwise routes to page 0.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.content.Intent;

import com.evvenix.base.AppContext;
import com.evvenix.module.sns.homepage.activity.CommonTemplatePageActivity;
import com.evvenix.module.sns.homepage.adapter.MatchListAdapter;
import com.evvenix.module.sns.homepage.bean.HomeMatchListBean;
import com.evvenix.module.sns.match.activity.SportDetailActivity;
import com.evvenix.support.component.util.ActivityLauncher;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

class ListMatchActionListener implements MatchListAdapter.SnsMatchListListener {
    final MatchListFragment fragment;

    ListMatchActionListener(MatchListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMatchClick(HomeMatchListBean.HomeMatchObject.HomeMatchData.HomeMatch match) {
        Intent intent = new Intent(this.fragment.getActivity(), CommonTemplatePageActivity.class);
        // The user id comes from match.getCompetitions(), so this opens the competition's page,
        // not one for the match itself.
        intent.putExtra("user_id", match.getCompetitions().getUser_id());
        ActivityLauncher.startActivity(this.fragment.getActivity(), intent);
    }

    @Override
    public void onFollowClick(HomeMatchListBean.HomeMatchObject.HomeMatchData.HomeMatch match) {
        // This opens SportDetailActivity with the match id, the fragment's gameName and the match
        // status.
        Intent intent = new Intent(this.fragment.getActivity(), SportDetailActivity.class);
        intent.putExtra("match_id", match.getMatch_id());
        intent.putExtra("ext_game", this.fragment.gameName);
        intent.putExtra("status", match.getStatus());
        ActivityLauncher.startActivity(this.fragment.getActivity(), intent);
    }

    @Override
    public void onAlarmToggle(String matchId, boolean enable) {
        if (AppContext.getInstance().getUserManager().isLoggedIn()) {
            MobclickAgent.onEvent(this.fragment.getActivity(), "remind");
            // The list is redrawn before the request is sent and does not wait for its reply.
            this.fragment.matchAdapter.notifyDataSetChanged();
            HashMap<String, String> params = new HashMap<>();
            // if_notice is "1" to turn the reminder on and "0" to turn it off; for example,
            // enable=false sends params[if_notice]=0 with the match id and game.
            params.put("params[if_notice]", enable ? "1" : "0");
            params.put("params[match_id]", matchId);
            params.put("params[game]", this.fragment.gameName);
            this.fragment.httpDao.setMatchRemind(params, 28907);
            return;
        }
        // Not logged in: open the login page first
        AppContext.getInstance().getPageRouter().openPage(this.fragment.getActivity(), 0, null, 806);
    }
}
