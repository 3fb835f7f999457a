package com.evvenix.corelib.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.ae;
import android.support.v4.app.ah;
import android.support.v4.app.aj;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 只适用于fragment作为子项的adapter
 */

public class FragmentTabAdapter extends ah {
    private ae fragmentManager;
    private ArrayList<Fragment> fragments;

    /**
     * This constructor leaves fragments null, so setFragments must run before getCount or getItem
     * is called.
     */
    public FragmentTabAdapter(ae fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    public FragmentTabAdapter(ae fm, ArrayList<Fragment> fragments) {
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
        // POSITION_NONE makes every existing page count as changed on notifyDataSetChanged, so
        // pages are rebuilt from the current list.
        return FragmentTabAdapter.POSITION_NONE;
    }

    //更换fragment
    public void setFragments(ArrayList<Fragment> fragments) {
        // Only a previous list goes through this transaction. The new list is stored and
        // notifyDataSetChanged runs afterwards.
        if (this.fragments != null) {
            aj ft = this.fragmentManager.a();
            for (Fragment f : this.fragments) {
                ft.a(f);
            }
            ft.h();
            this.fragmentManager.c();
        }

        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

}
