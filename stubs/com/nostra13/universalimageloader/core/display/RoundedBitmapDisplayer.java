/*
 * Stand-in for RoundedBitmapDisplayer of the app's Universal-Image-Loader fork (no registry serves
 * the fork): shows the bitmap with rounded corners of the given radius in pixels, drawn by the
 * support library's RoundedBitmapDrawable.
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

public class RoundedBitmapDisplayer implements BitmapDisplayer {

    private final int cornerRadius;

    public RoundedBitmapDisplayer(int cornerRadiusPixels) {
        this.cornerRadius = cornerRadiusPixels;
    }

    @Override
    public void display(Bitmap bitmap, ImageView imageView) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
        drawable.setCornerRadius(cornerRadius);
        imageView.setImageDrawable(drawable);
    }
}
