/*
 * Wraps Glide behind a single lazily created instance. displayImage turns a DisplayOptions into
 * placeholder, error, memory-cache and circle settings on a Glide request bound to the view, with
 * a separate branch for GIFs. loadImage decodes into a sized target and only calls back. Both
 * first refuse a null context or a finishing or destroyed activity. Both treat an empty address as
 * a failure reported straight to the listener, without starting a request. The listeners handed to
 * Glide only relay results and return false, so Glide still applies the placeholder, error image
 * or loaded image itself.
 */
package com.evvenix.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.GifRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

/**
 * The project's image loader, loading through Glide: shows images in views (with the
 * placeholders of a DisplayOptions) or decodes them to a Bitmap for the caller.
 */
public class ImageLoader {

    /**
     * Created on first use by getInstance, under the class lock.
     */
    private static ImageLoader instance;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private ImageLoader() {
    }

    /**
     * Shows the image at url in view.
     */
    public void displayImage(String url, ImageView view, DisplayOptions options) {
        displayImage(view.getContext(), url, view, options, null);
    }

    /**
     * Shows the image at url in view and reports the result to listener (may be null). A GIF
     * option animates the image; listener then receives its first frame.
     */
    public void displayImage(Context context, final String url, final ImageView view, DisplayOptions options,
                             final ImageLoadListener listener) {
        // A null view or an unusable context returns without any listener call.
        if (view == null || !canLoad(context)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // Clears any request still bound to the view, so a late result cannot overwrite the
            // empty-address image.
            Glide.clear(view);
            // 0 means no resource was set, since the builder's image fields default to 0.
            if (options != null && options.getEmptyImage() != 0) {
                view.setImageResource(options.getEmptyImage());
            }
            if (listener != null) {
                listener.onLoadingFailed(url, view, new IllegalArgumentException("empty image address"));
            }
            return;
        }
        if (options != null && options.isGif()) {
            // The circle option is not applied in this GIF branch.
            GifRequestBuilder<String> request = Glide.with(context).load(url).asGif();
            if (options.getLoadingImage() != 0) {
                request.placeholder(options.getLoadingImage());
            }
            if (options.getFailedImage() != 0) {
                request.error(options.getFailedImage());
            }
            // The GIF keeps its source data in the disk cache; the bitmap branch below uses
            // Glide's default disk strategy.
            request.skipMemoryCache(!options.isCacheInMemory())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GifDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GifDrawable> target,
                                                   boolean isFirstResource) {
                            if (listener != null) {
                                listener.onLoadingFailed(url, view, e);
                            }
                            // Returning false lets Glide go on to show the error image.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            if (listener != null) {
                                // The listener gets a still of the first frame, not the animation.
                                listener.onLoadingComplete(url, view, resource.getFirstFrame());
                            }
                            return false;
                        }
                    })
                    .into(view);
            return;
        }
        // Decodes to a still bitmap, even when the source is animated.
        BitmapRequestBuilder<String, Bitmap> request = Glide.with(context).load(url).asBitmap();
        if (options != null) {
            if (options.getLoadingImage() != 0) {
                request.placeholder(options.getLoadingImage());
            }
            if (options.getFailedImage() != 0) {
                request.error(options.getFailedImage());
            }
            // skipMemoryCache is set to true when the options turn memory caching off; without
            // options Glide's defaults apply.
            request.skipMemoryCache(!options.isCacheInMemory());
            if (options.isCircle()) {
                // The circle crop runs after decoding and enters the cache key through
                // CircleTransformation.getId.
                request.transform(new CircleTransformation(context));
            }
        }
        request.listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadingFailed(url, view, e);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadingComplete(url, view, resource);
                }
                return false;
            }
        }).into(view);
    }

    /**
     * Decodes the image at url to a Bitmap of about size and hands it to listener; nothing is
     * shown. options may be null.
     */
    public void loadImage(Context context, final String url, ImageSize size, DisplayOptions options,
                          final ImageLoadListener listener) {
        if (!canLoad(context)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onLoadingFailed(url, null, new IllegalArgumentException("empty image address"));
            }
            return;
        }
        // Without a size the bitmap keeps its original dimensions; an ImageSize of 100x100 asks
        // Glide for about 100x100.
        int width = size == null ? Target.SIZE_ORIGINAL : size.getWidth();
        int height = size == null ? Target.SIZE_ORIGINAL : size.getHeight();
        BitmapRequestBuilder<String, Bitmap> request = Glide.with(context).load(url).asBitmap();
        // Only the memory-cache option applies here; placeholders and the circle have no view to
        // show on.
        if (options != null) {
            request.skipMemoryCache(!options.isCacheInMemory());
        }
        // The anonymous target is not kept anywhere, so results arrive only through the listener.
        request.into(new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (listener != null) {
                    listener.onLoadingComplete(url, null, resource);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (listener != null) {
                    listener.onLoadingFailed(url, null, e);
                }
            }
        });
    }

    /**
     * Glide refuses to start loads for an activity that is already destroyed.
     */
    private static boolean canLoad(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Finishing or destroyed activities are refused, while any non-activity context, such
            // as the application context, passes.
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
