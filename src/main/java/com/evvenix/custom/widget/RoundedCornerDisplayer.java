/*
 * Shows each loaded bitmap as a RoundedBitmapDrawable with the stored corner radius and
 * antialiased edges; a null bitmap clears the image view.
 */
package com.evvenix.custom.widget;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * 圆角图片的显示器：图片加载完成后以给定半径的圆角显示。
 */
public class RoundedCornerDisplayer implements BitmapDisplayer {

    /**
     * Radius in pixels, applied as given and not scaled by screen density.
     */
    private final int mCornerRadius;

    /**
     * @param cornerRadiusPixels 圆角半径（像素）
     */
    public RoundedCornerDisplayer(int cornerRadiusPixels) {
        mCornerRadius = cornerRadiusPixels;
    }

    @Override
    public void display(Bitmap bitmap, ImageView imageView) {
        if (bitmap == null) {
            imageView.setImageDrawable(null);
            return;
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
        drawable.setCornerRadius(mCornerRadius);
        drawable.setAntiAlias(true);
        imageView.setImageDrawable(drawable);
    }
}
