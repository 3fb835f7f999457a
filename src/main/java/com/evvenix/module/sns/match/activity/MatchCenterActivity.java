/*
 * Screen that hosts a single MatchFragment in the root_fragment container, with the action bar
 * hidden.
 */
package com.evvenix.module.sns.match.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.match.fragment.MatchFragment;
import com.evvenix.ui.BaseActivity;

public class MatchCenterActivity extends BaseActivity {
    private MatchFragment matchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the action bar before the content view is set.
        hiddenAcitonBar();
        setContentView(R.layout.activity_container);
        addMatchFragment();
    }

    /**
     * 动态添加赛事fragment
     */
    private void addMatchFragment() {
        // Runs on every onCreate, so after recreation a fresh MatchFragment replaces whatever the
        // fragment manager had restored into the container.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        matchFragment = new MatchFragment();
        fragmentTransaction.replace(R.id.root_fragment, matchFragment);
        fragmentTransaction.commit();
    }
}
