/*
 * LinkMovementMethod that tells taps from long presses on LongClickableSpan ranges. ACTION_DOWN on
 * a span selects it and records the time and position. A later ACTION_MOVE past LONG_CLICK_TIME
 * with little movement fires notifyLongClick once. ACTION_UP fires onClick only if no long press
 * fired in that gesture. Touches off such spans fall through to the superclass, and isConsumed
 * reports whether the latest event was taken by a span. The instance from getInstance shares this
 * state with every TextView given it.
 */
package com.evvenix.module.sns.topic.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 描述：能监听长按事件的LinkMovementMethod
 */
public class LongClickLinkMovementMethod extends LinkMovementMethod{
    private static LongClickLinkMovementMethod sInstance;
    /**
     * In milliseconds. It is checked only when a MOVE event arrives, so a press that produces no
     * move events never fires the long press.
     */
    private static int LONG_CLICK_TIME = 800;
    private Long lastClickTime = 0l;
    private int lastX = 0;
    private int lastY = 0;

    private boolean mLongClickCalled = false;
    private boolean mConsumed = false;

    public static LinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LongClickLinkMovementMethod();
        }
        return sInstance;
    }

    public boolean isConsumed(){
        return mConsumed;
    }

    public LongClickLinkMovementMethod() {
        super();
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Reset on every event, so isConsumed reflects only the last one.
        mConsumed = false;
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
             action == MotionEvent.ACTION_DOWN ||
             action == MotionEvent.ACTION_MOVE
         ) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // 相对按下位置的移动距离
            int distanceX = Math.abs(x - lastX);
            int distanceY = Math.abs(y - lastY);
            // The distances above are computed before lastX and lastY are updated, so during moves
            // they are measured from the last DOWN.
            if (action == MotionEvent.ACTION_DOWN) {
                lastX = x;
                lastY = y;
                mLongClickCalled = false;
            }

            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll, then maps them to a character offset and the spans there.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            LongClickableSpan[] link = buffer.getSpans(off, off, LongClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    if (!mLongClickCalled) {
                        link[0].onClick(widget);
                    }
                    mLongClickCalled = false;
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    lastClickTime = System.currentTimeMillis();
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // 移动距离过大时不触发长按，以免妨碍滑动
                    if (System.currentTimeMillis() - lastClickTime > LONG_CLICK_TIME
                            && !mLongClickCalled && distanceX < 10 && distanceY < 10) {
                        // The flag stops later moves from firing again and makes the following UP
                        // skip onClick. For example, a move at 900 ms with 5 px of drift fires,
                        // while one with 12 px of drift does not.
                        mLongClickCalled = true;
                        link[0].notifyLongClick(widget);
                    }
                }
                mConsumed = true;
                return true;
            }
        } else if (action == MotionEvent.ACTION_CANCEL){
            // A cancelled gesture clears the flag so the next one starts fresh.
            mLongClickCalled = false;
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
