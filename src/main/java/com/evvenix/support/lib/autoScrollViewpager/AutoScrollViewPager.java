/*
 * Moves the pager forward one page per interval using a Runnable that re-posts itself on a
 * main-looper Handler while mAutoScrolling is true. startAutoScroll and stopAutoScroll set that
 * flag and add or remove the pending post. Touch handling and window attach/detach use the same
 * flag to pause and resume, so the pager remembers whether the carousel should be running.
 */
package com.evvenix.support.lib.autoScrollViewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的 ViewPager。
 * <p>
 * After {@link #startAutoScroll()} it moves to the next page every interval; past the last page
 * it returns to the first. While the user touches it the carousel pauses, and it resumes on
 * release if it was running.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final long DEFAULT_INTERVAL = 1500L;

    private long mInterval = DEFAULT_INTERVAL;
    private boolean mAutoScrolling = false;
    private boolean mPausedByTouch = false;
    /**
     * Bound to the main looper, so each scroll step runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!mAutoScrolling) {
                return;
            }
            scrollOnce();
            // The delay is read from mInterval on every step, so a setInterval call takes effect
            // from the following page.
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 轮播间隔（毫秒）
     */
    public void setInterval(long interval) {
        mInterval = interval;
    }

    /**
     * 开始轮播，首次翻页在一个间隔之后
     */
    public void startAutoScroll() {
        mAutoScrolling = true;
        // Removing any pending post first stops repeated calls from stacking several chains that
        // would scroll faster than the interval.
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, mInterval);
    }

    /**
     * 停止轮播
     */
    public void stopAutoScroll() {
        mAutoScrolling = false;
        mHandler.removeCallbacks(mScrollTask);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // With zero or one page there is nowhere to move; the chain keeps going and checks again
        // next interval.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // Past the end it jumps back to 0 without animation. For example, 3 pages while on page 2
        // gives next = 3, which is not below 3, so page 0 is shown. An adapter reporting
        // Integer.MAX_VALUE pages practically never gets here.
        if (next >= adapter.getCount()) {
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && mAutoScrolling) {
            // Records that the touch, not the caller, stopped the carousel, so only then does the
            // release restart it.
            mPausedByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mPausedByTouch) {
            mPausedByTouch = false;
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending posts are dropped but mAutoScrolling stays set, so onAttachedToWindow can resume
        // the chain after re-attachment.
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScrolling) {
            mHandler.removeCallbacks(mScrollTask);
            mHandler.postDelayed(mScrollTask, mInterval);
        }
    }
}
