/*
 * Callback pair that reports the position of a newly selected tab or a reselected one.
 */
package com.evvenix.base.view.tablayout.listener;

public interface TabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);

}
