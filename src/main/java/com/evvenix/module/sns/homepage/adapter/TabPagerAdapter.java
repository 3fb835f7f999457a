/*
 * Backs a ViewPager with fragments and titles supplied by the caller, looking both up by page
 * position. getCount reports the count passed to the constructor, so the title list and the
 * fragment array are expected to hold an entry for each position below it.
 */
package com.evvenix.module.sns.homepage.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter{

    ArrayList<String> titles;
    int count;
    SparseArray<Fragment> fragments;

    public TabPagerAdapter(FragmentManager fm, @NonNull SparseArray<Fragment> fragments, @NonNull ArrayList<String> title, @NonNull int count) {
        super(fm);
        this.count = count;
        this.titles = title;
        this.fragments = fragments;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }


    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }
}
