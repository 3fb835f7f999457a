/*
 * Hosts the user's feedback list fragment under its own action bar title, and the up arrow closes
 * the screen.
 */
package com.evvenix.feedback.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.evvenix.feedback.R;
import com.evvenix.feedback.ui.fragment.FeedBackListFragment;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.ui.BaseActivity;

/**
 * 反馈列表页
 */
public class FeedBackListActivity extends BaseActivity {
    private FeedBackListFragment feedBackListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_list);
        setActionBar();
        setTitle(getResources().getString(R.string.my_feedback_list));
        // The fragment is looked up by tag before a new one is added. When the activity is
        // recreated, the fragment manager restores the old fragment, and this check keeps a second
        // copy from being stacked on it. The same string serves as both title and tag.
        feedBackListFragment = (FeedBackListFragment) getSupportFragmentManager().findFragmentByTag(
                getResources().getString(R.string.my_feedback_list));
        if (feedBackListFragment == null) {
            feedBackListFragment = new FeedBackListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.feedback_list_content, feedBackListFragment, getResources().getString(
                    R.string.my_feedback_list));
            transaction.commit();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            // The up arrow closes this screen; other items go to the base class.
            case android.R.id.home:
                ActivityLauncher.finishActivity(this);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
