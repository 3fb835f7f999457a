/*
 * Hosts the friend-activity fragment under a toolbar with an up button. onCreate looks the
 * fragment up by its tag before adding it, so a recreated screen whose fragments were restored
 * reuses the existing one rather than adding a second copy. Activity results are passed on to each
 * added fragment.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.fragment.FriendDynamicFragment;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.ui.BaseActivity;

import java.util.List;

public class UserFriendDynamicActivity extends BaseActivity {
    /**
     * Tag under which the fragment is added and later found again.
     */
    private static final String dynamicStr = "friend_dynamic";

    private FriendDynamicFragment dynamicFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_friend_dynamic);
        setToolBar();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            dynamicFragment = (FriendDynamicFragment) getSupportFragmentManager().findFragmentByTag(dynamicStr);
            if (dynamicFragment == null) {
                dynamicFragment = FriendDynamicFragment.newInstance(null,null);
                transaction.add(R.id.friend_dynatic_content,dynamicFragment,dynamicStr);
            }
        transaction.show(dynamicFragment);
        transaction.commit();


    }

    private void setToolBar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.id_toolbar);
        mToolbar.setTitleTextAppearance(this, R.style.ToolBarTitleTextApperance);
        mToolbar.setTitle("好友动态");

        this.setSupportActionBar(mToolbar);

        // 添加返回按钮
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            ActivityLauncher.finishActivity(UserFriendDynamicActivity.this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // Nothing to forward when the manager reports no fragment list.
        if (fragments == null) return;
        for (Fragment fragment : fragments) {
            if (null != fragment && fragment.isAdded()) {
                // Results for requests started by a fragment carry that fragment's index in the
                // upper 16 bits. Masking with 0xffff leaves the plain code, e.g. 0x10005 becomes
                // 5. Every added fragment receives the result, not just the one that asked.
                fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
            }
        }
    }
}
