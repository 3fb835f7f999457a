/*
 * Backs a view pager with a list of fragments supplied by the caller. `setFragments` swaps the
 * whole set. It removes the old fragments from the manager in a committed transaction, runs that
 * transaction at once, then notifies. Because `getItemPosition` returns `POSITION_NONE`, that
 * notify makes the pager drop every current page and rebuild the pages from the new list.
 */
package com.evvenix.corelib.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 只适用于fragment作为子项的adapter
 */

public class FragmentTabAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragments;

    /**
     * Leaves `fragments` null, so `setFragments` must be called before the pager asks for the
     * count.
     */
    public FragmentTabAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    public FragmentTabAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as gone on each refresh, so pages are always recreated instead of
        // reused.
        return FragmentTabAdapter.POSITION_NONE;
    }

    //更换fragment
    public void setFragments(ArrayList<Fragment> fragments) {
        if (this.fragments != null) {
            FragmentTransaction ft = this.fragmentManager.beginTransaction();
            for (Fragment f : this.fragments) {
                ft.remove(f);
            }
            ft.commit();
            // Runs the removals now, before the pager builds new pages. The base adapter looks in
            // the manager for existing fragments when building a page, so without this it would
            // find the old ones.
            this.fragmentManager.executePendingTransactions();
        }

        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

}
