/*
 * ViewHolder that copies its item view's measured height into a static field just before each
 * draw. Adapters can then read the latest item height without measuring a view themselves.
 */
package com.evvenix.attention.widget.draglist.helper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

/** 
 * 用于存放已测量好高度的   viewholder 
 */
public class MeasuredViewHolder extends RecyclerView.ViewHolder{

    /**
     * Shared by every holder, so it holds the height of whichever holder drew last, and it stays 0
     * until any holder has drawn.
     */
    public static int measuredHeight;

    public MeasuredViewHolder(final View itemView) {
        super(itemView);

        // 记录控件高度
        ViewTreeObserver vto = itemView.getViewTreeObserver();

        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                measuredHeight = itemView.getMeasuredHeight();
                // Returning true lets the draw go ahead; the listener is never removed, so it runs
                // before every frame.
                return true;
            }
        });
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

}
