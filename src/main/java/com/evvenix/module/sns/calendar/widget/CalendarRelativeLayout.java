/*
 * A RelativeLayout that sizes its own height to fit a seven-column grid across the screen. The
 * constructors work out one seventh of the display width after a 10 dp margin, and every
 * setLayoutParams call then overwrites the height from that value.
 */
package com.evvenix.module.sns.calendar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evvenix.support.component.util.DensityUtils;

public class CalendarRelativeLayout extends RelativeLayout {


    private int itemSize = 0;

    public CalendarRelativeLayout(Context context) {
        super(context);
        measureItemSize(context);
    }

    public CalendarRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        measureItemSize(context);
    }

    public void measureItemSize(Context context) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Display.getWidth gives the full display width in pixels, not the width of this view's
        // parent.
        itemSize = wm.getDefaultDisplay().getWidth();
        itemSize = itemSize - DensityUtils.dip2px(context, 10);
        // Integer division truncates the result. With a 1080 px display and a margin that dip2px
        // turns into 30 px, (1080 - 30) / 7 = 150.
        itemSize = itemSize / 7;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The 10 subtracted here is pixels, not dp, so the example above gives a height of 140.
        // The params object passed in is itself changed.
        params.height = itemSize - 10;
        super.setLayoutParams(params);
    }
}
