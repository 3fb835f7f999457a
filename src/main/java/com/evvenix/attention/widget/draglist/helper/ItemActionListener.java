/*
 * Callbacks that adapters forward to their host for item interactions: clicks and child clicks by
 * holder or by view, with a position and child id, long clicks, and clicks that carry a data
 * object.
 */
package com.evvenix.attention.widget.draglist.helper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface ItemActionListener {
    public void onItemClick(RecyclerView.ViewHolder holder, int position);

    public void onItemChildClick(RecyclerView.ViewHolder holder, int position, int id);

    public void onViewClick(View v, int position);

    public void onViewChildClick(View v, int position, int id);

    public void onDataClick(Object data);

    public void onViewLongClick(View view, int position);

}
