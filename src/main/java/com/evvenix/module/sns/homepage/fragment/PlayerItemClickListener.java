/*
 * Opens CommonTemplatePageActivity for a tapped player, passing the player's user id under
 * "user_id". The team, match and avatar handlers use the same key for that screen.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.content.Intent;

import com.evvenix.module.sns.homepage.activity.CommonTemplatePageActivity;
import com.evvenix.module.sns.homepage.adapter.PlayerAdapter;
import com.evvenix.module.sns.homepage.bean.PlayerBean;
import com.evvenix.support.component.util.ActivityLauncher;

class PlayerItemClickListener implements PlayerAdapter.PlayerClickListener {
    final PlayerFragment fragment;

    PlayerItemClickListener(PlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPlayerClick(PlayerBean.PlayerObject playerObject) {
        Intent intent = new Intent(this.fragment.getActivity(), CommonTemplatePageActivity.class);
        intent.putExtra("user_id", playerObject.getUser_id());
        ActivityLauncher.startActivity(this.fragment.getActivity(), intent);
    }
}
