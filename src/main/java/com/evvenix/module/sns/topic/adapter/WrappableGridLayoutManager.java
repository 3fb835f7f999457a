/*
 * Lets a grid RecyclerView size itself to its content by measuring every adapter item during
 * onMeasure, not just the visible ones. Items are grouped span by span. In vertical orientation a
 * row's width is the sum of its items' widths and its height is the tallest item, and rows stack;
 * horizontal orientation swaps these roles. The content size is then clamped by the parent's
 * measure spec. measureScrapChild fills the shared measuredSize buffer, which onMeasure reads
 * right after each call.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class WrappableGridLayoutManager extends GridLayoutManager {
    /**
     * Scratch buffer holding width then height for one item and overwritten for each item; if no
     * view comes back for a position, the previous item's values are reused.
     */
    private int[] measuredSize = new int[2];

    public WrappableGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        int spanCount = getSpanCount();
        int maxSize = 0;
        int currentSize = 0;

        // Example, vertical with span 3 and five items of 100 by 50: the rows measure 300 by 50
        // and 200 by 50, giving 300 wide and 100 high. With no items the loop is skipped and the
        // content is 0 by 0.
        for (int i = 0; i < getItemCount(); ++i) {
            measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);

            if (i % spanCount == 0) {
                currentSize = measuredSize[0];
                maxSize = measuredSize[1];
            } else {
                if (getOrientation() == VERTICAL) {
                    currentSize += measuredSize[0];
                    maxSize = Math.max(maxSize, measuredSize[1]);
                } else {
                    currentSize = Math.max(currentSize, measuredSize[0]);
                    maxSize += measuredSize[1];
                }
            }

            // Closes a group at its last span or at the final item, so a short last row still
            // counts.
            if (i % spanCount == (spanCount - 1) || i == getItemCount() - 1) {
                if (getOrientation() == VERTICAL) {
                    width = Math.max(width, currentSize);
                    height += maxSize;
                } else {
                    width += currentSize;
                    height = Math.max(height, maxSize);
                }
            }
        }

        switch (widthMode) {
            // EXACTLY falls through into AT_MOST, where taking the minimum of the spec size with
            // itself keeps the spec size.
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
                width = Math.min(widthSize, width);
                break;
            case View.MeasureSpec.UNSPECIFIED:
                break;
            default:
                width = widthSize;
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
                height = Math.min(heightSize, height);
                break;
            case View.MeasureSpec.UNSPECIFIED:
                break;
            default:
                height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        View view = recycler.getViewForPosition(position);
        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

            // An UNSPECIFIED parent spec lets wrap-sized or match-sized items report their
            // preferred size, while a fixed layout size is still applied exactly; padding is
            // passed as space already used.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);

            view.measure(childWidthSpec, childHeightSpec);

            // Margins and item decoration insets are added, so each entry is the full space the
            // item takes in the grid.
            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;

            Rect decorRect = new Rect();
            calculateItemDecorationsForChild(view, decorRect);

            measuredDimension[0] += decorRect.left;
            measuredDimension[0] += decorRect.right;

            measuredDimension[1] += decorRect.top;
            measuredDimension[1] += decorRect.bottom;

            // Hands the view back to the recycler so that measuring does not hold on to extra
            // views.
            recycler.recycleView(view);
        }
    }
}
