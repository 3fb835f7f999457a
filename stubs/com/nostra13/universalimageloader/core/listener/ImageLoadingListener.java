/*
 * Stand-in for ImageLoadingListener of the app's Universal-Image-Loader fork (no registry serves
 * the fork). The Glide-backed ImageLoader of this stand-in calls it on the main thread:
 * onLoadingStarted before the load, then onLoadingComplete (after the bitmap is shown) or
 * onLoadingFailed (after the failure image is shown), or onLoadingCancelled when another display
 * on the same view replaces an unfinished one. The view is null for loads without a view.
 */
package com.nostra13.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public interface ImageLoadingListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
