/*
 * Stand-in for the fork-specific view target of the app's Universal-Image-Loader fork (no
 * registry serves the fork).
 * A Glide 3.7.0 bitmap target for an ImageView, tagged with the address it is to show: the view
 * remembers the target of its latest display, so a result that arrives for an older display is
 * dropped and the older display's listener hears onLoadingCancelled. The bitmap is put into the
 * view by the options' BitmapDisplayer, as a circle for circle(true) options, or plainly.
 */
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageViewTarget extends BitmapImageViewTarget {

    /**
     * View tag keys (any int with a high byte of 2 or more is a valid key; 0x7e is no package id
     * of the app's resources). Glide keeps its request under the first, so the app's own
     * View.setTag(Object) stays free; the second holds the view's latest target.
     */
    private static final int TAG_KEY_REQUEST = 0x7e0f0001;

    private static final int TAG_KEY_TARGET = 0x7e0f0002;

    private static boolean keyedViewTag;

    static {
        useKeyedViewTag();
    }

    private final String url;

    private DisplayImageOptions options;

    private ImageLoadingListener listener;

    private boolean finished;

    public ImageViewTarget(ImageView imageView, String url) {
        super(imageView);
        this.url = url;
    }

    /**
     * Makes Glide keep its requests under a keyed view tag. Glide allows this only before its
     * first request, so it is done as early as possible (ImageLoader.init).
     */
    static synchronized void useKeyedViewTag() {
        if (keyedViewTag) {
            return;
        }
        keyedViewTag = true;
        try {
            ViewTarget.setTagId(TAG_KEY_REQUEST);
        } catch (IllegalArgumentException e) {
            Log.w("ImageViewTarget", "Glide already keeps requests in the plain view tag: " + e.getMessage());
        }
    }

    /**
     * Makes this target the view's latest one for a display with these options and listener; an
     * unfinished older display on the view is cancelled.
     */
    void attach(DisplayImageOptions options, ImageLoadingListener listener) {
        this.options = options;
        this.listener = listener;
        this.finished = false;
        Object previous = view.getTag(TAG_KEY_TARGET);
        view.setTag(TAG_KEY_TARGET, this);
        if (previous instanceof ImageViewTarget && previous != this) {
            ((ImageViewTarget) previous).cancel();
        }
    }

    private boolean isCurrent() {
        return view.getTag(TAG_KEY_TARGET) == this;
    }

    private void cancel() {
        if (finished) {
            return;
        }
        finished = true;
        if (listener != null) {
            listener.onLoadingCancelled(url, view);
        }
    }

    /**
     * Ends the display with the given bitmap (null for an empty address) and tells the listener.
     */
    void complete(final Bitmap bitmap) {
        finished = true;
        final ImageLoadingListener callback = listener;
        if (callback != null) {
            ImageLoader.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoadingComplete(url, view, bitmap);
                }
            });
        }
    }

    private void fail(final Exception e) {
        finished = true;
        final ImageLoadingListener callback = listener;
        if (callback != null) {
            ImageLoader.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    callback.onLoadingFailed(url, view, new FailReason(e));
                }
            });
        }
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        if (!isCurrent()) {
            return;
        }
        super.onResourceReady(resource, glideAnimation);
        complete(resource);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        if (!isCurrent()) {
            return;
        }
        // Without a failure image the view keeps what it shows, as in UIL.
        if (errorDrawable != null) {
            super.onLoadFailed(e, errorDrawable);
        }
        fail(e);
    }

    @Override
    protected void setResource(Bitmap resource) {
        BitmapDisplayer displayer = options != null ? options.getDisplayer() : null;
        if (resource != null && displayer != null) {
            displayer.display(resource, view);
        } else if (resource != null && options != null && options.isCircle()) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), resource);
            drawable.setCircular(true);
            view.setImageDrawable(drawable);
        } else {
            super.setResource(resource);
        }
    }

    @Override
    public String toString() {
        return "ImageViewTarget(" + url + ")";
    }
}
