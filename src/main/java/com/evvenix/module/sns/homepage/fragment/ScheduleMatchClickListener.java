/*
 * Opens the schedule screen for a tapped phase of the match schedule, reusing one Intent supplied
 * at construction.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.content.Intent;

import com.evvenix.module.sns.homepage.activity.MatchScheduleCommonActivity;
import com.evvenix.module.sns.homepage.adapter.MatchScheduleAdapter;
import com.evvenix.module.sns.homepage.bean.MatchScheduleBean;
import com.evvenix.support.component.util.ActivityLauncher;

class ScheduleMatchClickListener implements MatchScheduleAdapter.MatchClickListener {
    final MatchScheduleFragment fragment;
    /**
     * The same Intent serves every tap. Extras the caller put on it before construction go with
     * each launch, while phase_id and name are overwritten on each tap.
     */
    final Intent intent;

    ScheduleMatchClickListener(MatchScheduleFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public void onMatchClick(MatchScheduleBean.MatchScheduleListBean matchScheduleListBean) {
        // setClass points the shared Intent at MatchScheduleCommonActivity again on each tap,
        // before the tapped entry's id and name are added.
        this.intent.setClass(this.fragment.getActivity(), MatchScheduleCommonActivity.class);
        this.intent.putExtra("phase_id", matchScheduleListBean.getId());
        this.intent.putExtra("name", matchScheduleListBean.getName());
        ActivityLauncher.startActivity(this.fragment.getActivity(), this.intent);
    }
}
