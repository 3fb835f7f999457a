/*
 * Flattens groups into one list where each group takes a header row, its child rows and, when
 * hasFooter is true, a footer row. Every lookup recomputes positions by walking the groups from
 * the first and calling the subclass counts. So counts must not change between getItemCount and
 * binding, and each lookup costs time linear in the number of groups. getItemViewType and
 * onBindViewHolder use the same offset rule to pick the row kind.
 */
package com.evvenix.support.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 分组的 RecyclerView Adapter：每组依次为组头、组内子项、可选的组尾。
 * <p>
 * Subclasses give the group and child counts and create and bind the three kinds of rows; this
 * class maps adapter positions to (group, child) and back.
 */
public abstract class GroupedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Three distinct view types let RecyclerView pool holders per row kind. The value is also
     * passed to the subclass create methods.
     */
    private static final int TYPE_GROUP_HEADER = 0x101;
    private static final int TYPE_CHILD = 0x102;
    private static final int TYPE_GROUP_FOOTER = 0x103;

    protected abstract int getGroupCount();

    protected abstract int getChildCount(int groupPosition);

    protected abstract boolean hasFooter(int groupPosition);

    protected abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType);

    protected abstract RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int groupPosition);

    protected abstract void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition);

    protected abstract void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int groupPosition);

    /**
     * 一组占用的行数：组头 + 子项 + 组尾
     */
    private int countOfGroup(int groupPosition) {
        // The header is always counted. For example, 3 children with a footer take 5 rows, and 0
        // children without a footer take 1 row.
        return 1 + getChildCount(groupPosition) + (hasFooter(groupPosition) ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Sums every group's row count, so the total always matches what the position lookups
        // walk.
        for (int i = 0; i < getGroupCount(); i++) {
            count += countOfGroup(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int groupPosition = getGroupPositionForPosition(position);
        // Offset 0 is the header, offsets 1..childCount are children, and childCount+1 is the
        // footer. For example, with 3 children and a footer, offset 4 is the footer.
        int offset = position - getPositionForGroupHeader(groupPosition);
        if (offset == 0) {
            return TYPE_GROUP_HEADER;
        }
        // An offset past the last child can only be the footer, because countOfGroup adds that
        // extra row only when hasFooter is true.
        if (offset > getChildCount(groupPosition)) {
            return TYPE_GROUP_FOOTER;
        }
        return TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_GROUP_HEADER:
                return onCreateHeaderViewHolder(parent, viewType);
            case TYPE_GROUP_FOOTER:
                return onCreateFooterViewHolder(parent, viewType);
            case TYPE_CHILD:
            // Any unrecognised view type is created as a child row.
            default:
                return onCreateChildViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int groupPosition = getGroupPositionForPosition(position);
        int offset = position - getPositionForGroupHeader(groupPosition);
        if (offset == 0) {
            onBindHeaderViewHolder(holder, groupPosition);
        } else if (offset > getChildCount(groupPosition)) {
            onBindFooterViewHolder(holder, groupPosition);
        } else {
            // Subtracting 1 turns the row offset into a zero-based child index, so offset 1
            // becomes child 0.
            onBindChildViewHolder(holder, groupPosition, offset - 1);
        }
    }

    /**
     * 该位置所在的组；超出范围时为 -1
     */
    public int getGroupPositionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            int end = start + countOfGroup(i);
            // Ranges are half-open [start, end). For example, with groups of 5 and 2 rows,
            // positions 0–4 are group 0, 5–6 are group 1, and 7 gives -1.
            if (position >= start && position < end) {
                return i;
            }
            start = end;
        }
        return -1;
    }

    /**
     * 组头在列表中的位置
     */
    public int getPositionForGroupHeader(int groupPosition) {
        int position = 0;
        // Group 0 starts at position 0. A groupPosition at or past the group count yields the
        // total item count.
        for (int i = 0; i < groupPosition && i < getGroupCount(); i++) {
            position += countOfGroup(i);
        }
        return position;
    }
}
