/*
 * Flattens sections into list positions: each section is one header row followed by
 * getCountForSection rows. Example with counts [2, 0, 3]: 0 is the section 0 header, 1–2 are its
 * rows, 3 and 4 are the headers of sections 1 and 2, 5–7 are section 2's rows, and the total is 8.
 * Lookups walk the sections from the start and keep results in SparseIntArrays keyed by position.
 * Only notifyDataSetChanged or notifyDataSetInvalidated clears those caches, so a subclass must
 * call one of them after its data changes.
 */
package com.evvenix.support.lib.pinnedheaderlistview;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表的 Adapter：每组一个组头，后面跟该组的条目。
 * <p>
 * Subclasses describe the data as sections and rows within a section; this class flattens them
 * into list positions (each section takes one header row plus its rows) and maps positions back
 * for {@link PinnedHeaderListView}, which pins the current section's header at the top.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    /**
     * Two view types let the list recycle header views only into getSectionHeaderView and row
     * views only into getItemView.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_HEADER = 1;

    /**
     * Caches of section lookups, cleared whenever the data changes.
     */
    private final SparseIntArray mSectionCache = new SparseIntArray();
    /**
     * Uses Integer.MIN_VALUE as its missing marker because -1 is a valid stored value, namely a
     * header.
     */
    private final SparseIntArray mSectionPositionCache = new SparseIntArray();
    private final SparseIntArray mSectionCountCache = new SparseIntArray();
    /**
     * -1 means the total has not been computed since the last clear.
     */
    private int mCount = -1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public void notifyDataSetChanged() {
        clearCaches();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        clearCaches();
        super.notifyDataSetInvalidated();
    }

    private void clearCaches() {
        mSectionCache.clear();
        mSectionPositionCache.clear();
        mSectionCountCache.clear();
        mCount = -1;
    }

    private int sectionCount(int section) {
        int cached = mSectionCountCache.get(section, -1);
        if (cached >= 0) {
            return cached;
        }
        int count = getCountForSection(section);
        mSectionCountCache.put(section, count);
        return count;
    }

    @Override
    public final int getCount() {
        if (mCount >= 0) {
            return mCount;
        }
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // The +1 is the header row: counts [2, 0, 3] give 3 + 1 + 4 = 8.
            count += sectionCount(i) + 1;
        }
        mCount = count;
        return count;
    }

    @Override
    public final Object getItem(int position) {
        if (isSectionHeader(position)) {
            // Header rows have no item, and their id is -1.
            return null;
        }
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public final long getItemId(int position) {
        if (isSectionHeader(position)) {
            return -1;
        }
        return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionHeader(position)) {
            return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
        }
        return getItemView(getSectionForPosition(position), getPositionInSectionForPosition(position), convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * 该位置是否是组头
     */
    public final boolean isSectionHeader(int position) {
        // Not cached; negative positions and positions past the last row, such as 8 in the
        // example, return false.
        int sectionStart = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            if (position == sectionStart) {
                return true;
            } else if (position < sectionStart) {
                return false;
            }
            sectionStart += sectionCount(i) + 1;
        }
        return false;
    }

    /**
     * 该位置所在的组；超出范围时返回最后一组
     */
    public final int getSectionForPosition(int position) {
        int cached = mSectionCache.get(position, -1);
        if (cached >= 0) {
            return cached;
        }
        int sectionStart = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            int sectionEnd = sectionStart + sectionCount(i) + 1;
            if (position >= sectionStart && position < sectionEnd) {
                mSectionCache.put(position, i);
                return i;
            }
            sectionStart = sectionEnd;
        }
        // Out-of-range positions are not cached and map to the last section, or to 0 when there
        // are none.
        return Math.max(0, sections - 1);
    }

    /**
     * 该位置在组内的序号（组头为 -1）
     */
    public final int getPositionInSectionForPosition(int position) {
        int cached = mSectionPositionCache.get(position, Integer.MIN_VALUE);
        if (cached != Integer.MIN_VALUE) {
            return cached;
        }
        int sectionStart = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int sectionEnd = sectionStart + sectionCount(i) + 1;
            if (position >= sectionStart && position < sectionEnd) {
                // Headers get -1: position 3 gives 3-3-1 = -1, and position 6 in section 2 (start
                // 4) gives 6-4-1 = 1.
                int positionInSection = position - sectionStart - 1;
                mSectionPositionCache.put(position, positionInSection);
                return positionInSection;
            }
            sectionStart = sectionEnd;
        }
        // Positions outside every section return 0 without being cached.
        return 0;
    }
}
