/*
 * Shows one Fragment at a time in a container by adding every fragment once, hidden, and then
 * toggling visibility instead of replacing fragments. The constructor adds all fragments and
 * selects index 0. The list must therefore be non-empty for getCurrentFragment to work.
 * currentIndex is the only state that selectTab changes.
 */
package com.evvenix.base.view.tablayout.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

public class TabFragmentSwitcher {
    /*FragmentManager对象*/
    private FragmentManager fragmentManager;
    /*容器id*/
    private int containerId;
    /*所有fragment*/
    private ArrayList<Fragment> fragments;
    /*当前fragment索引*/
    private int currentIndex;

    public TabFragmentSwitcher(FragmentManager fragmentManager, int containerId, ArrayList<Fragment> fragments)
    {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.fragments = fragments;
        addAllFragments();
    }

    /*
    * 添加所有fragment
    * */
    private void addAllFragments()
    {
        for(Fragment fragment : fragments)
        {
            // Each fragment gets its own committed transaction, and hiding it right after the add
            // keeps it invisible until selectTab shows one.
            fragmentManager.beginTransaction().add(containerId, fragment).hide(fragment).commit();
        }
        selectTab(0);
    }

    /*
    * 选择tab页
    * */
    public void selectTab(int index)
    {
        /*对所有fragment进行操作，对于只需要显示的fragment，调用show方法，对于要隐藏的，都调用hide方法*/
        for(int i = 0; i < fragments.size(); i ++)
        {
            // One transaction per fragment: show for the chosen index, hide for the rest. An index
            // outside the list hides every fragment but is still stored in currentIndex.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = fragments.get(i);

            if(i == index)
            {
                fragmentTransaction.show(fragment);
            }
            else
            {
                fragmentTransaction.hide(fragment);
            }
            fragmentTransaction.commit();
        }
        currentIndex = index;
    }

    public int getCurrentIndex()
    {
        return currentIndex;
    }

    public Fragment getCurrentFragment()
    {
        return fragments.get(currentIndex);
    }
}
