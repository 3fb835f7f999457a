/*
 * Wraps a StickyListHeadersAdapter in an inner adapter that stacks each row's header view above
 * the row's own view in one vertical LinearLayout, hiding the header unless the row starts a
 * group. Counts, items, ids and view types all come straight from the wrapped adapter, so list
 * positions match its positions one to one. Data changes in the wrapped adapter reach the list
 * through an observer registered by the wrapper.
 */
package com.evvenix.support.lib.stickylist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A list whose rows are grouped under headers: the first row of each group (a row whose header id
 * differs from the row before) is shown with its header above it. Positions (clicks,
 * setSelection) are those of the adapter's rows.
 */
public class StickyListHeadersListView extends ListView {

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private SectionAdapter sectionAdapter;

    public void setAdapter(StickyListHeadersAdapter adapter) {
        // The previous wrapper's observer is taken off its adapter, so a replaced adapter no
        // longer notifies this list.
        if (sectionAdapter != null) {
            sectionAdapter.adapter.unregisterDataSetObserver(sectionAdapter.observer);
        }
        sectionAdapter = new SectionAdapter(adapter);
        super.setAdapter(sectionAdapter);
    }

    /** Each row, with the header of its group above it when it is the group's first row. */
    private static class SectionAdapter extends BaseAdapter {

        private final StickyListHeadersAdapter adapter;
        private final DataSetObserver observer;

        SectionAdapter(StickyListHeadersAdapter adapter) {
            this.adapter = adapter;
            // The list only observes the wrapper, so change and invalidation from the caller's
            // adapter are forwarded here to make the list redraw its rows.
            adapter.registerDataSetObserver(observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it carries the wrapper's tag; any other view is
            // ignored and a fresh container is built.
            LinearLayout row = convertView instanceof LinearLayout && convertView.getTag() == SectionAdapter.class
                    ? (LinearLayout) convertView : null;
            View header = null;
            View item = null;
            if (row == null) {
                row = new LinearLayout(parent.getContext());
                row.setOrientation(LinearLayout.VERTICAL);
                row.setTag(SectionAdapter.class);
            } else {
                header = row.getChildAt(0);
                item = row.getChildAt(1);
                // The old header and item are detached before being handed back as convertView,
                // since a view that still has a parent cannot be added again.
                row.removeAllViews();
            }
            header = adapter.getHeaderView(position, header, row);
            item = adapter.getView(position, item, row);
            // A row starts a group when it is the first row or its header id differs from the
            // previous row's; with header ids 5, 5, 7 the headers at positions 0 and 2 show and
            // the one at position 1 is hidden.
            boolean first = position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
            header.setVisibility(first ? View.VISIBLE : View.GONE);
            row.addView(header);
            row.addView(item);
            return row;
        }
    }
}
