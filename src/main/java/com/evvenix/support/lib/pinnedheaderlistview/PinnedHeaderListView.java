/*
 * Extends the pull-to-refresh list with a pinned section header, working only when the adapter is
 * a SectionedBaseAdapter. Each scroll calls onListScroll, which invalidates the view. dispatchDraw
 * then draws the rows and calls updatePinnedHeader, which gets the header for the first visible
 * row's section. That method also measures the header and computes how far the next header pushes
 * it. The header is drawn over the rows at that offset. Both click wrappers subtract the list's
 * header-row count before mapping positions through the adapter.
 */
package com.evvenix.support.lib.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 组头悬停的分组列表，配合 {@link SectionedBaseAdapter} 使用。
 * <p>
 * While the rows of a section scroll under the top edge, that section's header is drawn pinned
 * at the top; the next section's header pushes it up as it arrives. Rows added with
 * addHeaderView/addFooterView are not part of any section.
 */
public class PinnedHeaderListView extends OverScrollListView {

    /**
     * 条目和组头的点击回调，位置已换算成组和组内序号
     */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Example with one list header row and section counts [2, …]: raw 3 becomes position 2,
         * which is row 1 of section 0, while raw 1 becomes position 0, a section header click.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
            SectionedBaseAdapter adapter = sectionedAdapter(parent);
            int position = rawPosition - headerCount(parent);
            if (adapter == null || position < 0 || position >= adapter.getCount()) {
                return;
            }
            int section = adapter.getSectionForPosition(position);
            if (adapter.isSectionHeader(position)) {
                onSectionClick(parent, view, section, id);
            } else {
                onItemClick(parent, view, section, adapter.getPositionInSectionForPosition(position), id);
            }
        }

        public abstract void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> parent, View view, int section, long id);
    }

    /**
     * 赛程条目的点击、长按回调
     */
    public interface OnScheduleItemClickListener {

        /**
         * 点击组内条目（组头的点击不回调）
         */
        void onScheduleItemClick(AdapterView<?> parent, View view, int section, int position, long id);

        /**
         * 长按任一行，position 为列表中的原始位置
         */
        void onScheduleItemLongClick(AdapterView<?> parent, View view, int position, long id);
    }

    private SectionedBaseAdapter mAdapter;
    private View mPinnedHeader;
    private int mPinnedSection = -1;
    private float mPinnedOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only a PinnedHeaderListView supplies a sectioned adapter; for any other parent, clicks are
     * dropped.
     */
    private static SectionedBaseAdapter sectionedAdapter(AdapterView<?> parent) {
        if (parent instanceof PinnedHeaderListView) {
            return ((PinnedHeaderListView) parent).mAdapter;
        }
        return null;
    }

    private static int headerCount(AdapterView<?> parent) {
        return parent instanceof PinnedHeaderListView ? ((PinnedHeaderListView) parent).getHeaderViewsCount() : 0;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A non-sectioned adapter leaves mAdapter null, which turns off pinning and the sectioned
        // click mapping. The cached header is dropped because it belongs to the previous adapter.
        mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        mPinnedHeader = null;
        mPinnedSection = -1;
        super.setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    /**
     * Shares the single item-click slot with setOnItemClickListener, so whichever is set last
     * wins; passing null also clears the long-click listener.
     */
    public void setOnScheduleItemClickListener(final OnScheduleItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            setOnItemLongClickListener(null);
            return;
        }
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int rawPosition, long id) {
                int position = rawPosition - getHeaderViewsCount();
                if (mAdapter == null || position < 0 || position >= mAdapter.getCount()
                        || mAdapter.isSectionHeader(position)) {
                    return;
                }
                listener.onScheduleItemClick(parent, view, mAdapter.getSectionForPosition(position),
                        mAdapter.getPositionInSectionForPosition(position), id);
            }
        });
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no click follows it.
                listener.onScheduleItemLongClick(parent, view, position, id);
                return true;
            }
        });
    }

    @Override
    protected void onListScroll(int firstVisibleItem) {
        // Forces a redraw so dispatchDraw recomputes the pinned header for the new scroll
        // position.
        invalidate();
    }

    /**
     * Finds the section of the first visible row and how far the next section's header pushes the
     * pinned one up. Returns false when no header should be pinned.
     */
    private boolean updatePinnedHeader() {
        if (mAdapter == null || mAdapter.getCount() == 0 || getChildCount() == 0) {
            return false;
        }
        // When the pull header row is the first visible row, this is -1 and nothing is pinned.
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (position < 0 || position >= mAdapter.getCount()) {
            return false;
        }
        int section = mAdapter.getSectionForPosition(position);
        // The cached view is offered for reuse only within the same section; on a section change
        // the adapter gets null and must build a new view.
        View header = mAdapter.getSectionHeaderView(section, section == mPinnedSection ? mPinnedHeader : null, this);
        if (header == null) {
            return false;
        }
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        // Laid out at the origin, because it is never a child; dispatchDraw positions it by
        // translating the canvas.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        mPinnedHeader = header;
        mPinnedSection = section;

        mPinnedOffset = 0;
        // The next section's header row, if on screen, pushes the pinned header up.
        for (int i = 1; i < getChildCount(); i++) {
            int childPosition = position + i;
            if (childPosition >= mAdapter.getCount()) {
                break;
            }
            if (mAdapter.isSectionHeader(childPosition)) {
                int top = getChildAt(i).getTop();
                if (top < header.getMeasuredHeight()) {
                    mPinnedOffset = top - header.getMeasuredHeight();
                }
                break;
            }
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (updatePinnedHeader()) {
            int saved = canvas.save();
            // The clip applies in translated coordinates, so only the header's own height is
            // painted; restoreToCount undoes both the translation and the clip before anything
            // else draws.
            canvas.translate(getPaddingLeft(), mPinnedOffset);
            canvas.clipRect(0, 0, getWidth(), mPinnedHeader.getMeasuredHeight());
            mPinnedHeader.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }
}
