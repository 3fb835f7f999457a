/*
 * Draws a state-aware mask drawable over the picture, stretched to the whole view, and keeps the
 * mask's state in step with the view's pressed and other drawable states.
 */
package com.evvenix.support.component.imagecrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button that draws a mask drawable over its picture; the mask follows the pressed state.
 */
public class ExtendImageView extends ImageView {

    private Drawable maskDrawable;

    public ExtendImageView(Context context) {
        super(context);
    }

    public ExtendImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaskDrawable(int resId) {
        maskDrawable = getResources().getDrawable(resId);
        // The callback, together with verifyDrawable below, lets the mask's own invalidations,
        // such as state animations, redraw this view.
        maskDrawable.setCallback(this);
        maskDrawable.setState(getDrawableState());
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // setState returns true only when the mask's look changed, so other state changes cost no
        // redraw.
        if (maskDrawable != null && maskDrawable.setState(getDrawableState())) {
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == maskDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskDrawable != null) {
            maskDrawable.setBounds(0, 0, getWidth(), getHeight());
            maskDrawable.draw(canvas);
        }
    }
}
