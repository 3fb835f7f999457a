/*
 * Wraps ListView so that its own scroll listener tracks scroll state and end-of-list, then hands
 * each event on to the caller's listener and to the onListScroll hook. onTouchEvent turns a
 * downward drag at the top into height for a header container, then either starts a refresh or
 * collapses it on release. The flags mRefreshing, mLoadingMore and mEndReached gate every
 * callback. The caller must clear them through onRefreshComplete, onLoadMoreComplete or
 * onLoadFailed. Until then, no new pull or load-more can start.
 */
package com.evvenix.support.lib.pinnedheaderlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可以在顶部下拉刷新、滚动到底部加载更多的 ListView。
 * <p>
 * The pull-down header is the caller's view given to {@link #addListHeader(View)}: it sits
 * collapsed above the first row and grows while the list, already at its top, is dragged down.
 * Releasing once it has grown past its own height starts a refresh. The load-more footer is the
 * caller's view given to {@link #addListFooter(View)}; scrolling to the last row, or tapping the
 * footer, starts a load-more while load-more is enabled.
 */
public class OverScrollListView extends ListView {

    /**
     * 刷新与加载更多的回调。onRefresh() is required; the variants with data are optional and get
     * the first row's item (refresh) or the last row's item (load-more) as a paging anchor.
     */
    public interface OnRefreshListener {
        /**
         * Called first, followed at once by onRefresh(Object) with the first data item.
         */
        void onRefresh();

        default void onRefresh(Object refreshData) {
        }

        default void onLoadMore(Object loadMoreData) {
        }
    }

    /**
     * 加载更多的回调
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Divides the drag distance to get the header height: a 300px drag opens the header 150px.
     */
    private static final float FRICTION = 2.0f;

    /**
     * Registered once as a non-selectable list header row; only its height changes, and the
     * caller's header is placed inside it.
     */
    private FrameLayout mHeaderContainer;
    private View mListHeader;
    private View mListFooter;

    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private AbsListView.OnScrollListener mOnScrollListener;

    /**
     * Set by startRefresh and cleared only by onRefreshComplete. While it is set, pulling is
     * ignored and load-more is refused.
     */
    private boolean mRefreshing = false;
    /**
     * Set by startLoadMore and cleared by onLoadMoreComplete or onLoadFailed; it prevents
     * overlapping load-more callbacks.
     */
    private boolean mLoadingMore = false;
    private boolean mLoadMoreEnabled = true;

    private final int mTouchSlop;
    /**
     * Y of the touch down, rebased to the point where pulling starts so the header grows from 0.
     */
    private float mDownY;
    private boolean mPulling = false;
    /**
     * Latest state from onScrollStateChanged; lets checkEndReached tell a user scroll from a plain
     * layout pass.
     */
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Latches after one load-more at the end, so repeated scroll events while the last row stays
     * visible do not fire again.
     */
    private boolean mEndReached = false;

    public OverScrollListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init();
    }

    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init();
    }

    private void init() {
        // Goes to super because the overridden setOnScrollListener only stores the caller's
        // listener; end detection runs before the caller sees the event, and the subclass hook
        // runs last.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                checkEndReached(firstVisibleItem, visibleItemCount, totalItemCount);
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                onListScroll(firstVisibleItem);
            }
        });
    }

    /**
     * Hook for subclasses, called after every scroll event.
     */
    protected void onListScroll(int firstVisibleItem) {
    }

    /**
     * 下拉刷新时显示的头部视图，初始收起
     */
    public void addListHeader(View header) {
        if (mHeaderContainer == null) {
            // Forces the measured height to the layout-params height whenever that is 0 or more,
            // so setHeaderHeight alone decides how much of the header shows.
            mHeaderContainer = new FrameLayout(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    ViewGroup.LayoutParams lp = getLayoutParams();
                    if (lp != null && lp.height >= 0) {
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
                    }
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            };
            mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0));
            addHeaderView(mHeaderContainer, null, false);
        }
        // Replacing a header reuses the same container row and only swaps its child.
        if (mListHeader != null) {
            mHeaderContainer.removeView(mListHeader);
        }
        mListHeader = header;
        // Bottom gravity keeps the header's lower edge on the container's bottom, so growing the
        // container reveals the header from the bottom up.
        mHeaderContainer.addView(header, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.BOTTOM));
    }

    /**
     * 加载更多的尾部视图；点击它也会加载更多
     */
    public void addListFooter(View footer) {
        // The footer is added as non-selectable, so taps reach only its own click listener, which
        // goes through the same guards as scrolling to the end.
        if (mListFooter != null) {
            removeFooterView(mListFooter);
        }
        mListFooter = footer;
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /**
     * The list's own scroll tracking keeps running; this listener gets every event after it.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * 是否允许加载更多；关闭后滚动到底部和点击尾部都不再加载
     */
    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * 刷新结束，收起头部
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    /**
     * 加载更多结束，可以再次加载
     */
    public void onLoadMoreComplete() {
        mLoadingMore = false;
    }

    /**
     * 加载失败：结束加载状态，下次滚动到底部或点击尾部时重新加载
     */
    public void onLoadFailed() {
        // Clearing mEndReached as well lets the next scroll event that still shows the last row
        // start another load-more.
        mLoadingMore = false;
        mEndReached = false;
    }

    /**
     * The last data row is visible after a scroll (a list that fits on the screen does not count).
     */
    private void checkEndReached(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example with one header row, one footer and 20 data rows: total is 22, so atEnd needs
        // lastVisible >= 20, the last data row. With no data rows, atEnd stays false.
        int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        int lastVisible = firstVisibleItem + visibleItemCount - 1;
        boolean atEnd = dataCount > 0 && lastVisible >= totalItemCount - getFooterViewsCount() - 1;
        // A list that fits on screen reports first item 0 while idle, so it never loads more by
        // itself.
        boolean scrolled = firstVisibleItem > 0 || mScrollState != OnScrollListener.SCROLL_STATE_IDLE;
        if (atEnd && scrolled && !mEndReached) {
            mEndReached = true;
            startLoadMore();
        } else if (!atEnd) {
            mEndReached = false;
        }
    }

    private void startLoadMore() {
        // Scroll, footer tap and any other path all stop here when loading is disabled, already
        // running, or a refresh is in progress.
        if (!mLoadMoreEnabled || mLoadingMore || mRefreshing) {
            return;
        }
        // Set before the callbacks, so a load-more requested from inside them is ignored. Both
        // listeners are notified if both are set.
        mLoadingMore = true;
        if (mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMore();
        }
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onLoadMore(lastDataItem());
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        // Holds the header open at its full natural height for as long as the refresh lasts.
        setHeaderHeight(headerContentHeight());
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
            mOnRefreshListener.onRefresh(firstDataItem());
        }
    }

    /**
     * getAdapter includes header and footer rows here, so the first data row sits after the header
     * views. With one header, one footer and no data, the count is 2, and position 1 >= 1 gives
     * null.
     */
    private Object firstDataItem() {
        ListAdapter adapter = getAdapter();
        int position = getHeaderViewsCount();
        if (adapter == null || position >= adapter.getCount() - getFooterViewsCount()) {
            return null;
        }
        return adapter.getItem(position);
    }

    private Object lastDataItem() {
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return null;
        }
        // With one header, one footer and 20 data rows this is 22-1-1 = 20; with no data it is 0,
        // below the header count, so null.
        int position = adapter.getCount() - getFooterViewsCount() - 1;
        if (position < getHeaderViewsCount()) {
            return null;
        }
        return adapter.getItem(position);
    }

    private int headerContentHeight() {
        if (mListHeader == null) {
            return 0;
        }
        // If the header has not been measured yet, it is measured at its natural height, no wider
        // than the list. That height is the threshold a pull must reach.
        if (mListHeader.getMeasuredHeight() == 0) {
            int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 0), MeasureSpec.AT_MOST);
            mListHeader.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return mListHeader.getMeasuredHeight();
    }

    private void setHeaderHeight(int height) {
        if (mHeaderContainer == null) {
            return;
        }
        ViewGroup.LayoutParams params = mHeaderContainer.getLayoutParams();
        // Layout params are reassigned only on a real change, because setLayoutParams requests a
        // new layout.
        if (params.height != height) {
            params.height = height;
            mHeaderContainer.setLayoutParams(params);
        }
    }

    private boolean isAtTop() {
        if (getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = getChildAt(0);
        // True only when the first row is fully in view; an empty list counts as being at the top.
        return first == null || first.getTop() >= getPaddingTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a header container the list behaves as a plain ListView, and during a refresh
        // pulls are ignored.
        if (mHeaderContainer == null || mRefreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // A pull starts only on downward movement beyond the touch slop while the list is
                // at its top; rebasing mDownY makes the header start from 0 instead of jumping by
                // the slop.
                if (!mPulling && dy > mTouchSlop && isAtTop()) {
                    mPulling = true;
                    mDownY = ev.getY();
                    dy = 0;
                }
                if (mPulling) {
                    // Example: 240px below the pull start gives a 120px header, and moving back
                    // above the start clamps to 0. Returning true keeps the list from scrolling at
                    // the same time.
                    setHeaderHeight(Math.max(0, Math.round(dy / FRICTION)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    int contentHeight = headerContentHeight();
                    // Example: a header 120px high needs the container at 120px or more, which
                    // means a drag of at least 240px. A header measuring 0 never triggers a
                    // refresh.
                    if (contentHeight > 0 && mHeaderContainer.getLayoutParams().height >= contentHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    // The list must not treat the pull as a click on a row.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    // The original up or cancel event is consumed so the list never sees it.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
