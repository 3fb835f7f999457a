package com.evvenix.attention.widget.draglist.helper;

/**
 * DragSwipeCallback reports drags and swipes through this interface using adapter positions. The
 * return value of onItemMove is ignored there.
 */
public interface ItemTouchListener {

    /**
     * @param src The position where drag action is origined
     */
    public boolean onItemMove(int src, int dst);

    /**
     * position is the adapter position of the swiped item, which the item has left.
     */
    public void onItemSwipe(int position);

}
