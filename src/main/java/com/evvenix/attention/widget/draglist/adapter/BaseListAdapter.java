/*
 * Base RecyclerView adapter over a list that subclasses fill through createItemHolder and
 * bindItemHolder, which the overridden adapter callbacks delegate to. It also implements
 * ItemTouchListener, so a drag-and-swipe callback can reorder or remove entries in place. The list
 * is held by reference, so moves and removals change the caller's list. getItemHeight reads the
 * single height shared by all MeasuredViewHolder instances.
 */
package com.evvenix.attention.widget.draglist.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.evvenix.attention.widget.draglist.helper.ItemActionListener;
import com.evvenix.attention.widget.draglist.helper.ItemTouchListener;
import com.evvenix.attention.widget.draglist.helper.MeasuredViewHolder;
import com.evvenix.attention.widget.draglist.helper.ViewHolderListener;

import java.util.Collections;
import java.util.List;

/**
 * 
 * 这是基类
 * 
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter implements ItemTouchListener {
    protected List<T> items;
    protected ViewHolderListener holderListener;
    protected Context context;
    protected ItemActionListener clickListener;
    protected static int itemHeight;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast requires createItemHolder to return MeasuredViewHolder instances; the default
        // returns null, so subclasses have to override it.
        bindItemHolder((MeasuredViewHolder) holder, position);
    }

    public BaseListAdapter(Context context, List<T> objects) {
        this(context, null, null, objects);
    }

    public BaseListAdapter(Context context, ViewHolderListener listener, ItemActionListener l) {
        this.holderListener = listener;
        this.context = context;
        this.clickListener = l;
    }

    public BaseListAdapter(Context context, ViewHolderListener listener, ItemActionListener l, List<T> objects) {
        this.holderListener = listener;
        this.context = context;
        this.clickListener = l;
        this.items = objects;
    }

    public int getItemHeight() {
        return MeasuredViewHolder.measuredHeight;
    }

    public MeasuredViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public void bindItemHolder(MeasuredViewHolder holder, int position) {
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty and gives zero items.
        return getItems() != null ? getItems().size() : 0;
    }

    @Override
    public boolean onItemMove(int src, int dst) {
        // Swaps the two entries and then reports a move, keeping data and display in step; for
        // example, src 0 and dst 1 turn [A,B,C] into [B,A,C].
        Collections.swap(items, src, dst);
        notifyItemMoved(src, dst);
        return true;
    }

    @Override
    public void onItemSwipe(int position) {
        // Positions at or past the end are ignored; after a removal the whole data set is
        // refreshed rather than a single removal being reported.
        if(position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

}
