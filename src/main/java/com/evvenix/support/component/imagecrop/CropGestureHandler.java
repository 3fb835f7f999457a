/*
 * Turns touch events into translate and scale calls on a TransformImageView. The average position
 * of the counted fingers drives the move, and the distance between the first two drives the pinch.
 * lastX, lastY and lastSpan hold the baseline from the previous event. They are reset on each
 * finger down or up, so adding or lifting a finger does not make the picture jump. Only the first
 * maxPointers fingers are counted, so with 1 the pinch never happens.
 */
package com.evvenix.support.component.imagecrop;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * Touch handling of the crop view: one finger moves the picture, two fingers pinch-scale it about
 * their midpoint. maxPointers is how many fingers take part (2 allows the pinch).
 */
public class CropGestureHandler {

    private final Context context;
    private final int maxPointers;
    private final Rect clipRect = new Rect();
    private float lastX;
    private float lastY;
    private float lastSpan;

    public CropGestureHandler(Context context, int maxPointers) {
        this.context = context;
        this.maxPointers = maxPointers;
    }

    /**
     * The on-screen frame the crop is taken from.
     */
    public void setClipRect(Rect rect) {
        clipRect.set(rect);
    }

    public Rect getClipRect() {
        return clipRect;
    }

    public boolean handleTouch(TransformImageView view, MotionEvent event) {
        int count = Math.min(event.getPointerCount(), maxPointers);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // On a finger lift the lifting finger is still in the event, so its index is
                // skipped and the baseline comes from the fingers that stay down.
                remember(event, count, event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                        ? event.getActionIndex() : -1);
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = midX(event, count, -1);
                float y = midY(event, count, -1);
                view.translate(x - lastX, y - lastY);
                if (count >= 2) {
                    float span = span(event);
                    // A zero lastSpan means there is no two-finger baseline yet. For example, a
                    // span growing from 200 to 300 pixels scales by 1.5 about the midpoint.
                    if (lastSpan > 0 && span > 0) {
                        view.scale(span / lastSpan, x, y);
                    }
                    lastSpan = span;
                }
                lastX = x;
                lastY = y;
                break;
            }
            default:
                break;
        }
        return true;
    }

    private void remember(MotionEvent event, int count, int skip) {
        lastX = midX(event, count, skip);
        lastY = midY(event, count, skip);
        // The span baseline is kept only when at least two counted fingers remain after the skip;
        // otherwise it is 0.
        lastSpan = count - (skip >= 0 ? 1 : 0) >= 2 ? span(event) : 0;
    }

    private static float midX(MotionEvent event, int count, int skip) {
        float sum = 0;
        int n = 0;
        for (int i = 0; i < count; i++) {
            if (i != skip) {
                sum += event.getX(i);
                n++;
            }
        }
        // Gives 0 when every counted finger is skipped.
        return n == 0 ? 0 : sum / n;
    }

    private static float midY(MotionEvent event, int count, int skip) {
        float sum = 0;
        int n = 0;
        for (int i = 0; i < count; i++) {
            if (i != skip) {
                sum += event.getY(i);
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
