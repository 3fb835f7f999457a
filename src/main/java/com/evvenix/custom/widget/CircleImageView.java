/*
 * Draws the image as a circle inscribed in the padded content area, centre-cropped to fill it.
 * onDraw checks whether the drawable or the content size has changed since the last build. If so,
 * updateShader turns the drawable into a bitmap through toBitmap and builds a BitmapShader whose
 * matrix scales and centres it, and the circle is then painted with that shader. setImageDrawable
 * clears the cached drawable, so the next onDraw rebuilds the shader even when the same drawable
 * object is set again.
 */
package com.evvenix.custom.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片按 centerCrop 缩放后裁成内切圆显示。
 * <p>
 * Any drawable works (bitmaps, colours, Glide's drawables); it is rendered into a bitmap that is
 * cached until the drawable or the view size changes.
 */
public class CircleImageView extends ImageView {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    /**
     * The drawable and the content size that the current shader was built for; a mismatch in
     * onDraw triggers a rebuild.
     */
    private Drawable mCachedDrawable;
    private Bitmap mBitmap;
    private int mCachedWidth;
    private int mCachedHeight;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mCachedDrawable = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn when there is no image or when the padding leaves no room, e.g. a
        // 20px-wide view with 10px padding on each side.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        if (drawable != mCachedDrawable || width != mCachedWidth || height != mCachedHeight) {
            updateShader(drawable, width, height);
        }
        // toBitmap returns null when the bitmap could not be allocated. The cache fields are still
        // updated, so there is no retry until the drawable or the size changes.
        if (mBitmap == null) {
            return;
        }
        float radius = Math.min(width, height) / 2f;
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, mBitmapPaint);
    }

    /**
     * Scales the image to cover the view (centerCrop) and centres it.
     */
    private void updateShader(Drawable drawable, int width, int height) {
        mCachedDrawable = drawable;
        mCachedWidth = width;
        mCachedHeight = height;
        mBitmap = toBitmap(drawable, width, height);
        if (mBitmap == null) {
            mBitmapPaint.setShader(null);
            return;
        }
        BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale;
        float dx = 0;
        float dy = 0;
        int bitmapWidth = mBitmap.getWidth();
        int bitmapHeight = mBitmap.getHeight();
        // Compares aspect ratios without dividing. If the bitmap is relatively wider than the
        // area, it is scaled to fill the height and the overflow is split between left and right.
        // E.g. a 200x100 bitmap in a 100x100 area: 200*100 > 100*100, so scale = 1.0 and dx =
        // (100-200)/2 = -50.
        if (bitmapWidth * height > width * bitmapHeight) {
            scale = height / (float) bitmapHeight;
            dx = (width - bitmapWidth * scale) * 0.5f;
        } else {
            scale = width / (float) bitmapWidth;
            dy = (height - bitmapHeight * scale) * 0.5f;
        }
        mShaderMatrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels and shifted by the padding, because the shader works
        // in view coordinates while the circle is drawn inside the padded area.
        mShaderMatrix.postTranslate((int) (dx + 0.5f) + getPaddingLeft(), (int) (dy + 0.5f) + getPaddingTop());
        shader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(shader);
    }

    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        // A BitmapDrawable's own bitmap is used at its own size; the shader matrix does the
        // scaling.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int bitmapWidth = drawable.getIntrinsicWidth();
        int bitmapHeight = drawable.getIntrinsicHeight();
        // Colour drawables and drawables without an intrinsic size are rendered at the content
        // size.
        if (drawable instanceof ColorDrawable || bitmapWidth <= 0 || bitmapHeight <= 0) {
            bitmapWidth = width;
            bitmapHeight = height;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The drawable's bounds are saved and then restored, so rendering it into the bitmap
            // leaves its bounds for other drawing unchanged.
            android.graphics.Rect oldBounds = drawable.copyBounds();
            drawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
            drawable.draw(canvas);
            drawable.setBounds(oldBounds);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
