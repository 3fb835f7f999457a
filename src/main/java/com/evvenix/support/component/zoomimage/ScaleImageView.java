/*
 * Shows one image through a matrix the view owns: mBaseMatrix fits and centres the drawable, and
 * mSuppMatrix carries the user's zoom and pan on top of it. Every gesture edits mSuppMatrix and
 * then calls applyMatrix, which shifts it so the drawn rect stays inside the view and passes base
 * times supp to setImageMatrix. onTouchEvent feeds pinches to a ScaleGestureDetector and taps,
 * double taps and drags to a GestureDetector. A new drawable or a size change rebuilds the base
 * fit and drops any zoom.
 */
package com.evvenix.support.component.zoomimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/还原、放大后拖动，单击触发 OnClickListener。
 * <p>
 * The image starts fitted and centred in the view (scale 1). It zooms between 1x and 4x of the
 * fitted size and is kept inside the view edges. While zoomed and not at an edge, the parent (a
 * ViewPager) is asked not to take the drag, so panning does not turn the page.
 */
public class ScaleImageView extends ImageView {

    /**
     * Zoom limits are factors of mSuppMatrix relative to the fitted size, so 1 is exactly the fit.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Scratch objects reused on every move event; getDisplayRect hands out mDisplayRect itself, so
     * its values change on the next call.
     */
    private final float[] mMatrixValues = new float[9];
    private final RectF mDisplayRect = new RectF();

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ScaleImageView(Context context) {
        super(context);
        init(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Goes to the superclass because the override below drops every setScaleType call, and
        // without MATRIX the image matrix would be ignored.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down is what lets the detector go on to report scrolls, taps and
                // double taps for this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed only after the double-tap timeout passes with no second tap, so a
                // double tap does not also click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above the fit returns to it, otherwise zoom to 2x at the tap: at scale
                // 1 the factor is 2/1 = 2, at scale 3 it is 1/3.
                float target = getScale() > MIN_SCALE ? MIN_SCALE : DOUBLE_TAP_SCALE;
                zoomBy(target / getScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags are skipped while pinching so the fingers' movement is not applied as a
                // pan on top of the scale.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // distance is the last position minus the current one, so negating it moves the
                // image with the finger; applyMatrix then pulls it back within the edges.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                RectF rect = getDisplayRect();
                boolean atEdge = rect == null || (distanceX < 0 && rect.left >= 0)
                        || (distanceX > 0 && rect.right <= getWidth());
                if (getParent() != null) {
                    // A zoomed image keeps the drag unless it is already at the edge the drag
                    // moves towards.
                    getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE && !atEdge);
                }
                return true;
            }
        });
    }

    /**
     * 显示图片，缩放还原
     */
    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The matrix does the scaling; other scale types would undo the zoom.
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so a resize starts over at scale 1.
        updateBaseMatrix();
    }

    /**
     * Fits the image into the view, centred, and resets any zoom.
     */
    private void updateBaseMatrix() {
        if (mSuppMatrix == null) {
            // Called from ImageView's constructor (android:src) before the fields exist.
            return;
        }
        mSuppMatrix.reset();
        mBaseMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(0, 0, viewWidth, viewHeight);
            mBaseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        // Only uniform postScale calls and translations ever change mSuppMatrix, so its x scale is
        // the current zoom factor.
        return mMatrixValues[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Clamp the resulting zoom, then scale by only the part that fits: at scale 3 a pinch
        // factor of 2 gives target 4 and applied 4/3.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        float applied = target / scale;
        // Scaling about the focus keeps the point under the fingers or the tap still; applyMatrix
        // may then shift the image to close gaps at the edges.
        mSuppMatrix.postScale(applied, applied, focusX, focusY);
        applyMatrix();
    }

    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        // Maps the drawable's intrinsic bounds through base then supp, giving where it is drawn in
        // view pixels.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mDrawMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * Keeps the image inside the view: centred on an axis where it is smaller than the view,
     * otherwise with no gap at either edge.
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float dx = 0;
            float dy = 0;
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            // With a 1000 px wide view, a 600 px image at left 100 gets dx = 200 - 100 = 100,
            // centring it at 200..800; a 2000 px image at left 50 gets dx = -50.
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            mSuppMatrix.postTranslate(dx, dy);
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mScaleDetector.onTouchEvent(event);
        handled |= mGestureDetector.onTouchEvent(event);
        // When the finger lifts or the gesture is cancelled, interception goes back to the parent
        // so the next swipe can turn the page.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        // Falling back to ImageView keeps its own handling for events neither detector took.
        return handled || super.onTouchEvent(event);
    }
}
