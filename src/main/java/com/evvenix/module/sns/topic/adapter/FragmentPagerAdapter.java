/*
 * Supplies a ViewPager with fragments from a list held by the adapter. setFragments removes the
 * old fragments from the FragmentManager before it swaps in the new list, so the pager builds new
 * pages.
 */
package com.evvenix.module.sns.topic.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private FragmentManager fm;

    private ArrayList<Fragment> fragments;

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);

        this.fm = fm;
    }

    public FragmentPagerAdapter(FragmentManager fm,
                                ArrayList<Fragment> fragments) {
        super(fm);

        this.fm = fm;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // The list must be set before the pager asks for the count; the one-argument constructor
        // leaves it null.
        return fragments.size();
    }

    @Override
    public Fragment getItem(int index) {
        return fragments.get(index);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as gone after notifyDataSetChanged, so all pages are built again.
        return POSITION_NONE;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        if (this.fragments != null) {
            // Removing the old fragments and running the removal at once keeps the base class from
            // finding them by tag and reattaching them.
            FragmentTransaction tx = fm.beginTransaction();
            for (Fragment f : this.fragments) {
                tx.remove(f);
            }
            tx.commit();
            fm.executePendingTransactions();
        }
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
}
