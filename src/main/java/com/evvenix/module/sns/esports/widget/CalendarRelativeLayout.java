/*
 * Sizes a calendar cell so that seven fit across the screen. Both constructors compute a height
 * from the display width, and every later setLayoutParams call forces that height onto the params
 * it is given.
 */
package com.evvenix.module.sns.esports.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evvenix.support.component.util.DisplayUtil;

/**
 * 日历中的每个日期
 */
public class CalendarRelativeLayout extends RelativeLayout {

    private int cellHeight = 0;

    public CalendarRelativeLayout(Context context) {
        super(context);
        computeCellHeight(context);
    }

    public CalendarRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        computeCellHeight(context);
    }

    /**
     * 计算格子的高度
     */
    public void computeCellHeight(Context context) {
        // Example: a 1080 px wide display with 10 dp at density 3 (30 px) gives (1080 - 30) / 7 =
        // 150 px.
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        cellHeight = wm.getDefaultDisplay().getWidth();
        cellHeight -= DisplayUtil.dip2px(context, 10);
        cellHeight = cellHeight / 7;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Overrides any height the caller set and takes off 10 more pixels, so the 150 px example
        // yields 140.
        params.height = cellHeight - 10;
        super.setLayoutParams(params);
    }

}
