package com.evvenix.attention.widget.draglist.helper;

/**
 * View holders implement this. DragSwipeCallback calls it only after an instanceof check, so
 * holders without it are skipped.
 */
public interface ItemStateListener {

    /**
     * Called when an swipe or drag is ended
     */
    public void onItemCleared();

    /**
     * Called when an swipe or drag is begin
     */
    public void onItemSelected();

}
