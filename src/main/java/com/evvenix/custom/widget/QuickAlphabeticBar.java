/*
 * Draws A to Z in 26 equal rows down the view and maps each touch to a row index. onTouchEvent
 * sends that index to the set handler as an empty message, but only when it differs from the last
 * one sent, so a drag sends each letter once. Release or cancel resets the index and sends -1.
 * container is only stored and returned.
 */
package com.evvenix.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 字母索引条：竖排 A 到 Z，按下或滑到一个字母时给 handler 发消息 what = 字母序号(0..25)，
 * 抬起时发 what = -1。container 是列表所在的布局。
 */
public class QuickAlphabeticBar extends View {

    private static final int LETTER_COUNT = 26;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Handler handler;
    private ViewGroup container;
    private int lastIndex = -1;

    public QuickAlphabeticBar(Context context) {
        this(context, null);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public ViewGroup getContainer() {
        return container;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() / (float) LETTER_COUNT;
        for (int i = 0; i < LETTER_COUNT; i++) {
            // Each baseline sits a quarter cell above the bottom of its cell, e.g. in a 520px view
            // the cells are 20px and A's baseline is at 15.
            canvas.drawText(String.valueOf((char) ('A' + i)), getWidth() / 2f, cell * (i + 1) - cell / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Resetting lastIndex makes the next press send its letter even if it is the same
            // letter.
            lastIndex = -1;
            send(-1);
            return true;
        }
        // Scales y to the 26 rows, e.g. y 130 in a 520px view gives index 6 (G). Touches above or
        // below the view are clamped to A or Z.
        int index = getHeight() <= 0 ? 0 : (int) (event.getY() / getHeight() * LETTER_COUNT);
        index = Math.max(0, Math.min(LETTER_COUNT - 1, index));
        if (index != lastIndex) {
            lastIndex = index;
            send(index);
        }
        return true;
    }

    private void send(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
