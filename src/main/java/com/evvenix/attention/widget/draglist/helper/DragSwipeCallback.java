/*
 * Connects ItemTouchHelper gestures to an ItemTouchListener. Long-press drag and item swipe are
 * switched on in the helper, while getMovementFlags picks the allowed directions from the two
 * enable flags and the layout manager type. onMove and onSwiped forward adapter positions to the
 * listener. During a swipe the item fades with distance. Holders that implement ItemStateListener
 * are told when a gesture selects them and when clearView ends it, and clearView also restores
 * full opacity.
 */
package com.evvenix.attention.widget.draglist.helper;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class DragSwipeCallback extends ItemTouchHelper.Callback {

    private final ItemTouchListener listener;
    private boolean dragEnabled = false;
    private boolean swipeEnabled = false;

    public final static float FULL_ALPHA = 1.0f;

    /**
     * @param listener Interface to trigger changes in the RecyclerView after a drag event.
     */
    public DragSwipeCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    /**
     * @param listener    Interface to trigger changes in the RecyclerView after a drag event.
     */
    public DragSwipeCallback(ItemTouchListener listener, boolean dragEnabled,boolean swipeEnabled) {
        this.listener = listener;
        this.dragEnabled = dragEnabled;
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        final int dragFlags1 = ItemTouchHelper.UP | ItemTouchHelper.DOWN;


        // A grid offers drag in all four directions, while a linear list offers only up and down;
        // swipes are START/END in both.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(swipeEnabled ? dragFlags : 0, dragEnabled ? swipeFlags : 0);
        } else {
            return makeMovementFlags(swipeEnabled ? dragFlags1 : 0, dragEnabled ? swipeFlags : 0);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Items of different view types never swap, and returning false tells the helper that no
        // move happened.
        if (source.getItemViewType() != target.getItemViewType())
            return false;
        listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int position) {
        // The second argument is not used; the holder's current adapter position is passed on
        // instead.
        listener.onItemSwipe(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView,
                            RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

            // Alpha falls linearly with swipe distance: on a 400 px wide item, a dX of -100 gives
            // 1 - 100/400 = 0.75, and a full-width swipe reaches 0.
            final float alpha = FULL_ALPHA - Math.abs(dX) / (float) viewHolder.itemView.getWidth();

            viewHolder.itemView.setAlpha(alpha);
            // The view is translated directly for swipes, so the default drawing in super runs
            // only for other action states such as drag.
            viewHolder.itemView.setTranslationX(dX);


        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // IDLE is skipped here; the end of a gesture is reported through clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemStateListener) {
                ((ItemStateListener) viewHolder).onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Undoes the fade set in onChildDraw; otherwise a recycled view would keep its reduced
        // alpha.
        viewHolder.itemView.setAlpha(FULL_ALPHA);

        if (viewHolder instanceof ItemStateListener) {
            ((ItemStateListener) viewHolder).onItemCleared();
        }
    }

}
