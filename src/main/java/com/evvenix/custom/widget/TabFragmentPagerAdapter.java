/*
 * Feeds a ViewPager from a fragment list and a matching title array given by the caller; the list
 * alone decides the page count, so the title array may be shorter or null, and a page without a
 * title gets null.
 */
package com.evvenix.custom.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 带标题的 Fragment 页面适配器：第 i 页显示 fragments[i]，标题为 titles[i]。
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;
    private final String[] mTitles;

    public TabFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // There is no bounds check here; the pager passes positions below getCount, and getCount
        // is 0 when the list is null.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles != null && position < mTitles.length ? mTitles[position] : null;
    }
}
