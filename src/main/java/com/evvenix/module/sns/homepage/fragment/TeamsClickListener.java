/*
 * Opens CommonTemplatePageActivity for a tapped team, passing the team's user id as "user_id".
 * Each tap builds a new Intent, unlike the schedule listener.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.content.Intent;

import com.evvenix.module.sns.homepage.activity.CommonTemplatePageActivity;
import com.evvenix.module.sns.homepage.adapter.TeamAdapter;
import com.evvenix.module.sns.homepage.bean.TeamBean;
import com.evvenix.support.component.util.ActivityLauncher;

class TeamsClickListener implements TeamAdapter.TeamClickListener {
    final MatchTeamsFragment fragment;

    TeamsClickListener(MatchTeamsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTeamClick(TeamBean.TeamList teamList) {
        Intent intent = new Intent(this.fragment.getActivity(), CommonTemplatePageActivity.class);
        intent.putExtra("user_id", teamList.getUser_id());
        ActivityLauncher.startActivity(this.fragment.getActivity(), intent);
    }
}
