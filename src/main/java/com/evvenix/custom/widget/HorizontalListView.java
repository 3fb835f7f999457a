/*
 * Lays every adapter row out side by side, shifted left by mScrollOffset, instead of moving the
 * view's own scroll position. scrollStripTo clamps the offset to 0..mMaxScrollOffset and requests
 * a layout. onLayout then repositions all children and recomputes the maximum. Adapter changes set
 * mDataChanged, and the next measure or layout pass rebuilds the children. Touch events go first
 * to the children and then to a GestureDetector, which drags the strip, flings it through the
 * Scroller and turns confirmed taps into item clicks.
 */
package com.evvenix.custom.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向排列的列表，用于少量条目（如已选图片）的横向滚动展示。
 * <p>
 * All rows of the adapter are laid out side by side at the view's height; the row strip scrolls
 * and flings horizontally. A tap on a row calls the OnItemClickListener, unless it landed on a
 * clickable view inside the row, which handles the tap itself.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Pixels the row strip is shifted left. mMaxScrollOffset is the content width minus the
     * visible width, and onLayout sets it.
     */
    private int mScrollOffset;
    private int mMaxScrollOffset;
    private boolean mDataChanged = true;
    /**
     * The view type of each current child by position, so rebuildChildren can decide which old
     * child may be passed back as a convert view.
     */
    private int[] mChildTypes = new int[0];
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            // An invalidated data set also returns the strip to its start.
            mScrollOffset = 0;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the finger's movement since the last event, reversed, so dragging
                // left grows the offset and reveals later rows.
                scrollStripTo(mScrollOffset + (int) distanceX);
                if (getParent() != null) {
                    // Once the strip is being dragged, its parent may no longer intercept the
                    // gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling runs on the scroll offset within 0..mMaxScrollOffset, and
                // computeScroll applies each step.
                mScroller.fling(mScrollOffset, 0, (int) -velocityX, 0, 0, mMaxScrollOffset, 0, 0);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                performTap((int) e.getX(), (int) e.getY());
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mScrollOffset = 0;
        mDataChanged = true;
        removeAllViewsInLayout();
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * 滚动到第 position 个条目
     */
    @Override
    public void setSelection(int position) {
        // Every row is a child at its own index, so the child index equals the adapter position.
        // The child's left edge plus the current offset, minus the padding, is its distance from
        // the start of the strip.
        View child = getChildAt(position);
        if (child != null) {
            scrollStripTo(child.getLeft() + mScrollOffset - getPaddingLeft());
        }
    }

    private void scrollStripTo(int offset) {
        // E.g. with mMaxScrollOffset 300, the offsets -20 and 450 become 0 and 300. An unchanged
        // offset skips the layout request.
        int clamped = Math.max(0, Math.min(offset, mMaxScrollOffset));
        if (clamped != mScrollOffset) {
            mScrollOffset = clamped;
            requestLayout();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollStripTo(mScroller.getCurrX());
            // Schedules another draw so computeScroll runs again until the Scroller finishes.
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mDataChanged) {
            // The children must exist before the height can wrap them.
            rebuildChildren();
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            // Wrap the tallest row.
            int tallest = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each row is measured here without limits, only to find the tallest; onLayout
                // measures the rows again for their real size.
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                tallest = Math.max(tallest, child.getMeasuredHeight());
            }
            tallest += getPaddingTop() + getPaddingBottom();
            // AT_MOST caps the wrapped height at the parent's limit; UNSPECIFIED uses it as it is.
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(tallest, height) : tallest;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Creates one child per adapter row, reusing the previous child at the same position as the
     * convert view when its view type matches.
     */
    private void rebuildChildren() {
        mDataChanged = false;
        // The old children are collected before removal so they can be offered back to the adapter
        // as convert views.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        if (mAdapter == null) {
            return;
        }
        int[] oldTypes = mChildTypes;
        mChildTypes = new int[mAdapter.getCount()];
        for (int i = 0; i < mAdapter.getCount(); i++) {
            int type = mAdapter.getItemViewType(i);
            mChildTypes[i] = type;
            // A child is reused only at the same position and with a matching, non-negative type.
            // Negative types, such as IGNORE_ITEM_VIEW_TYPE, always get a fresh view.
            View convertView = i < old.length && i < oldTypes.length && type >= 0
                    && oldTypes[i] == type ? old[i] : null;
            View child = mAdapter.getView(i, convertView, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // With preventRequestLayout set to true, the child is added during measure or layout
            // without asking for another pass.
            addViewInLayout(child, -1, params, true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mDataChanged) {
            rebuildChildren();
        }
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        int x = getPaddingLeft() - mScrollOffset;
        int contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // A fixed width or height in a row's layout params is honoured. Otherwise a row takes
            // its natural width and fills the content height.
            int widthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY);
            child.measure(widthSpec, heightSpec);
            int childWidth = child.getMeasuredWidth();
            child.layout(x, getPaddingTop(), x + childWidth, getPaddingTop() + child.getMeasuredHeight());
            x += childWidth;
            contentWidth += childWidth;
        }
        int visibleWidth = right - left - getPaddingLeft() - getPaddingRight();
        // E.g. five 120px rows in a 400px content area give 600 - 400 = 200. Content narrower than
        // the view gives 0.
        mMaxScrollOffset = Math.max(0, contentWidth - visibleWidth);
        // When rows shrink or are removed, an offset beyond the new maximum is pulled back, and a
        // further layout places the children again.
        if (mScrollOffset > mMaxScrollOffset) {
            mScrollOffset = mMaxScrollOffset;
            requestLayout();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The children always see the event first, and the detector sees it too, so a drag that
        // starts on a clickable child still scrolls the strip.
        handled |= mGestureDetector.onTouchEvent(ev);
        return handled;
    }

    private void performTap(int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                // The coordinates become relative to the row. A tap on a clickable view inside the
                // row is left to that view.
                if (hitsClickableDescendant(child, x - child.getLeft(), y - child.getTop())) {
                    return;
                }
                OnItemClickListener listener = getOnItemClickListener();
                if (listener != null) {
                    playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    // The listener gets the child index as the position, along with the adapter's
                    // id for that position.
                    listener.onItemClick(this, child, i, mAdapter.getItemId(i));
                }
                return;
            }
        }
    }

    private static boolean hitsClickableDescendant(View view, int x, int y) {
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        Rect rect = new Rect();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Invisible and gone views are skipped. The search descends into non-clickable groups
            // that lie under the point.
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                if (child.isClickable()) {
                    return true;
                }
                if (hitsClickableDescendant(child, x - child.getLeft(), y - child.getTop())) {
                    return true;
                }
            }
        }
        return false;
    }
}
