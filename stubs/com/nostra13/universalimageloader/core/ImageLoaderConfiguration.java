/*
 * Stand-in for ImageLoaderConfiguration of the app's Universal-Image-Loader fork (see ImageLoader):
 * the set-up ImageLoader.init takes; all this stand-in needs of it is the context.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;

public final class ImageLoaderConfiguration {

    final Context context;

    private ImageLoaderConfiguration(Context context) {
        this.context = context;
    }

    public static ImageLoaderConfiguration createDefault(Context context) {
        return new ImageLoaderConfiguration(context);
    }
}
