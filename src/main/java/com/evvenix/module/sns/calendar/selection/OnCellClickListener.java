/*
 * Callback that receives a clicked calendar cell's view and its date.
 */
package com.evvenix.module.sns.calendar.selection;

import android.view.View;

public interface OnCellClickListener {
    void onCellClick(View view, int year, int month, int day);
}
