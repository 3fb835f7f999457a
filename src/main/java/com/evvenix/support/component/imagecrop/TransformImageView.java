package com.evvenix.support.component.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is moved, scaled and turned through its image matrix. The first
 * matrix comes from the MatrixProvider, or fits the picture into the view; scaling stays within
 * the scale range, counted from that first matrix.
 */
public class TransformImageView extends ImageView {

    /**
     * The first matrix for a width x height picture in a w x h view.
     */
    public interface MatrixProvider {
        Matrix computeMatrix(TransformImageView iv, int width, int height, int w, int h, Matrix matrix);
    }

    private static final float ZOOM_STEP = 1.25f;

    private final Matrix matrix = new Matrix();
    private MatrixProvider matrixProvider;
    private boolean transformEnabled;
    private boolean initialised;
    private float minScale = 1f;
    private float maxScale = 4f;
    private float scale = 1f;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformEnabled(boolean enabled) {
        transformEnabled = enabled;
    }

    public boolean isTransformEnabled() {
        return transformEnabled;
    }

    public void setMatrixProvider(MatrixProvider provider) {
        matrixProvider = provider;
    }

    public void setScaleRange(float min, float max) {
        minScale = min;
        maxScale = max;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        initialised = false;
        initMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            initialised = false;
        }
        initMatrix();
    }

    private void initMatrix() {
        Drawable d = getDrawable();
        int w = getWidth();
        int h = getHeight();
        if (initialised || d == null || w == 0 || h == 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        matrix.reset();
        if (matrixProvider != null) {
            matrixProvider.computeMatrix(this, dw, dh, w, h, matrix);
        } else {
            float s = Math.min(w / (float) dw, h / (float) dh);
            matrix.postScale(s, s);
            matrix.postTranslate((w - s * dw) / 2, (h - s * dh) / 2);
        }
        scale = 1f;
        initialised = true;
        setImageMatrix(matrix);
    }

    /**
     * Moves the picture by dx, dy pixels.
     */
    public void translate(float dx, float dy) {
        if (!transformEnabled) {
            return;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /**
     * Scales the picture by factor about px, py, kept within the scale range.
     */
    public void scale(float factor, float px, float py) {
        if (!transformEnabled) {
            return;
        }
        float target = Math.max(minScale, Math.min(maxScale, scale * factor));
        factor = target / scale;
        scale = target;
        matrix.postScale(factor, factor, px, py);
        setImageMatrix(matrix);
    }

    public void zoomIn() {
        scale(ZOOM_STEP, getWidth() / 2f, getHeight() / 2f);
    }

    public void zoomOut() {
        scale(1f / ZOOM_STEP, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Turns the picture by degrees about the view's centre.
     */
    public void rotateBy(int degrees) {
        if (!transformEnabled) {
            return;
        }
        matrix.postRotate(degrees, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(matrix);
    }
}
