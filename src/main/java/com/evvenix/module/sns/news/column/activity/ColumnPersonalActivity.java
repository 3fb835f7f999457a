/*
 * Hosts ColumnPersonalFragment in a container layout under an action bar titled 我的订阅. The home
 * button finishes the screen through ActivityLauncher, and activity results are passed on to the
 * fragment.
 */
package com.evvenix.module.sns.news.column.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.news.column.fragment.ColumnPersonalFragment;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.ui.BaseActivity;

/**
 * 个人订阅
 */
public class ColumnPersonalActivity extends BaseActivity {
    private ColumnPersonalFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar set as the action bar is in the layout, so the layout comes first.
        setContentView(R.layout.activity_container);
        setActionBar();
        getSupportActionBar().setTitle("我的订阅");
        addFragment();
    }

    protected void addFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragment = new ColumnPersonalFragment();
        // replace swaps out whatever root_fragment already holds for the new fragment.
        fragmentTransaction.replace(R.id.root_fragment, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            ActivityLauncher.finishActivity(this);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the fragment in place of the base class's handling, without a super call;
        // none are passed on until addFragment has created the fragment.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
