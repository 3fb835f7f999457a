/*
 * Supplies five search-result pages to a ViewPager, each with a title. getItem maps position 0 to
 * SearchDynamicFragment and positions 1 to 4 to the match, team, player and anchor fragments.
 * getPageTitle reads TABLE_NAME at the same index. getItem builds a new fragment on each call.
 */
package com.evvenix.module.sns.topic.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evvenix.module.sns.topic.fragment.SearchAnchorFragment;
import com.evvenix.module.sns.topic.fragment.SearchDynamicFragment;
import com.evvenix.module.sns.topic.fragment.SearchMatchFragment;
import com.evvenix.module.sns.topic.fragment.SearchPlayerFragment;
import com.evvenix.module.sns.topic.fragment.SearchTeamFragment;

public class SearchViewPagerAdapter extends FragmentPagerAdapter {

    public SearchViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;

        // Position 0 and any other unmatched value fall through to SearchDynamicFragment.
        if (1 == position) {
            fragment = new SearchMatchFragment();
        } else if (2 == position) {
            fragment = new SearchTeamFragment();
        } else if (3 == position) {
            fragment = new SearchPlayerFragment();
        } else if (4 == position) {
            fragment = new SearchAnchorFragment();
        } else {
            fragment = new SearchDynamicFragment();
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // This count must agree with the number of TABLE_NAME entries and the getItem branches.
        return 5;
    }

    /**
     * Titles are indexed by page position, so their order must match the fragment order in
     * getItem.
     */
    public final static String[] TABLE_NAME = new String[] {"动态", "赛事", "战队", "选手", "主播"};

    @Override
    public CharSequence getPageTitle(int pos) {
        // pos must be 0 to 4, or the array access throws ArrayIndexOutOfBoundsException.
        return TABLE_NAME[pos];
    }
}
