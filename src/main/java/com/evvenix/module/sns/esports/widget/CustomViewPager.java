/*
 * ViewPager whose swiping can be switched off and that needs a longer drag before it starts
 * paging. The constructors double the inherited touch slop once through reflection.
 * setScrollEnabled then gates both touch interception and touch handling.
 */
package com.evvenix.module.sns.esports.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.Field;

/**
 * 可禁止滑动的ViewPager
 */
public class CustomViewPager extends ViewPager {

    private boolean scrollEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
        increaseTouchSlop();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        increaseTouchSlop();
    }

    /**
     * 把判定为拖动的阈值设为原来的2倍
     */
    private void increaseTouchSlop() {
        try {
            // The field is looked up on the direct superclass, which is ViewPager only when this
            // object is exactly this class; otherwise the lookup throws, the error is printed and
            // the slop stays unchanged.
            Class<?> superClass = this.getClass().getSuperclass();

            Field scroller = superClass.getDeclaredField("mTouchSlop");
            scroller.setAccessible(true);
            int originValue = scroller.getInt(this);
            scroller.setInt(this, originValue * 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here and in onTouchEvent means the pager neither intercepts nor consumes
        // touches, so no paging happens.
        return scrollEnabled ? super.onInterceptTouchEvent(ev)
                : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled ? super.onTouchEvent(ev)
                : false;
    }

}
