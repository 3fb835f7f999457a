package com.evvenix.support.lib.stickylist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * The adapter of a StickyListHeadersListView: besides its rows it gives each row's header id (rows
 * next to each other with the same id share one header) and the header's view.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
