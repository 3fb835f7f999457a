/*
 * Callback that receives a view holder when that holder triggers an action.
 */
package com.evvenix.attention.widget.draglist.helper;

import android.support.v7.widget.RecyclerView;

public interface ViewHolderListener {
    public void onViewHolderAction(RecyclerView.ViewHolder holder);

}
