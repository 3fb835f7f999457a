package com.evvenix.image;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Result of one image load; override the callbacks of interest. Both run on the main thread.
 * view is the target view, or null for loadImage.
 */
public abstract class ImageLoadListener {

    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
    }

    public void onLoadingFailed(String imageUri, View view, Throwable error) {
    }
}
