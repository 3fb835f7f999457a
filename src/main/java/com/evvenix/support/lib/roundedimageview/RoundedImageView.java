/*
 * Clips the whole view, background and image alike, to a rounded rectangle the size of the view.
 * The path is rebuilt in onSizeChanged and applied in draw, so nothing is clipped before the first
 * size is known.
 */
package com.evvenix.support.lib.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：图片（和背景）按圆角矩形裁剪显示，圆角半径 4dp。
 */
public class RoundedImageView extends ImageView {

    private static final float DEFAULT_RADIUS_DP = 4f;

    private final Path mClipPath = new Path();
    private final RectF mClipRect = new RectF();
    private float mCornerRadius;

    public RoundedImageView(Context context) {
        super(context);
        init(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Converts the dp radius to pixels; at density 3, 4dp gives a 12px radius.
        mCornerRadius = DEFAULT_RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClipRect.set(0, 0, w, h);
        mClipPath.reset();
        mClipPath.addRoundRect(mClipRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        // The path stays empty until the view has a size, and the view is drawn unclipped until
        // then.
        if (mClipPath.isEmpty()) {
            super.draw(canvas);
            return;
        }
        // Restoring to the saved count keeps the clip from leaking into whatever the canvas draws
        // next.
        int saved = canvas.save();
        canvas.clipPath(mClipPath);
        super.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
