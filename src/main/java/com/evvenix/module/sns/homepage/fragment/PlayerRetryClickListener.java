/*
 * Retries the player list: it shows the loading layout (0 is View.VISIBLE), hides the error
 * layout, and repeats the same getPlayerList call that the refresh listener makes.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class PlayerRetryClickListener implements View.OnClickListener {
    final PlayerFragment fragment;

    PlayerRetryClickListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        this.fragment.loadingLayout.setVisibility(0);
        this.fragment.errorLayout.setVisibility(8);
        this.fragment.httpDao.getPlayerList(this.fragment.gameId, 35115, false);
        NBSEventTraceEngine.onClickEventExit();
    }
}
