/*
 * Stand-in for the BitmapDisplayer of the app's Universal-Image-Loader fork (no registry serves the
 * fork). A displayer puts a loaded bitmap into its view; the Glide-backed ImageLoader of this
 * stand-in calls it instead of ImageView.setImageBitmap when the display options name one.
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapDisplayer {

    /**
     * Shows the bitmap in the view.
     */
    void display(Bitmap bitmap, ImageView imageView);
}
