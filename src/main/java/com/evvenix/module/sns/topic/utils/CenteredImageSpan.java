/*
 * An ImageSpan that centers its drawable vertically in the line: getSize reshapes the font metrics
 * around the drawable's height, and draw shifts the canvas so the drawable sits midway between the
 * line's top and bottom.
 */
package com.evvenix.module.sns.topic.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 自定义ImageSpan绘制类，实现在文本中也是居中的效果
 */
public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable b) {
        super(b);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // Example: a drawable 40 px tall with font height 20 gives top 15 and bottom 25, so
            // the line reserves 25 above the baseline and 15 below it.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }

        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
            float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();

        int transY = 0;
        // With line top 0, bottom 60 and a bounds bottom of 40, transY is (60 - 40) / 2 + 0 = 10.
        transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
