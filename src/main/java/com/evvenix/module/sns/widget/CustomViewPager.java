/*
 * A ViewPager that doubles the framework's touch slop through reflection at construction, so a
 * drag must travel further before paging starts, and that can turn off swiping so touches pass
 * through to the pages.
 */
package com.evvenix.module.sns.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context) {
        super(context);
        doubleTouchSlop();

    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        doubleTouchSlop();
    }

    /**
     * Reads mTouchSlop from the direct superclass, e.g. 16 px becomes 32 px; if the runtime class
     * does not directly extend ViewPager, the field lookup throws, is caught, and the slop stays
     * unchanged.
     */
    private void doubleTouchSlop(){
        Class c = getClass().getSuperclass(); // 获取父类描述对象
        try {
            Field mTouchSlop = c.getDeclaredField("mTouchSlop"); // 获取该描述对象代表的类中的某个属性 的描述对象
            mTouchSlop.setAccessible(true); // 使Field 对象具备访问private成员的权限
            int oldTouchSlop = mTouchSlop.getInt(this);
            mTouchSlop.setInt(this, oldTouchSlop * 2);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Declared after the constructors, but field initializers run before constructor bodies, so it
     * is already true when doubleTouchSlop runs.
     */
    private boolean swipeEnabled = true;

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * Returning false from both touch methods while disabled means the pager neither intercepts
     * nor consumes touches, so child views still get them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(arg0);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        if (swipeEnabled) {
            return super.onTouchEvent(arg0);
        }
        return false;
    }
}
