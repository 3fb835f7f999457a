/*
 * Stand-in for ImageLoader of the app's Universal-Image-Loader fork (no registry serves the fork;
 * no UIL release has its Context-first and Glide-typed methods). It keeps UIL's singleton and
 * listener contract and hands every load to Glide 3.7.0:
 *   displayImage(...)  shows the image in an ImageView (or a URL-tagged ImageViewTarget);
 *   loadImage(...)     loads a bitmap for an ImageSize or a Glide Target, without a view.
 * Placeholders come from the options' resource ids; an empty address shows the options' empty-URI
 * image and completes with a null bitmap (displayImage) or fails (loadImage). Listener callbacks
 * arrive on the main thread.
 */
package com.nostra13.universalimageloader.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamStringLoader;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoader {

    private static volatile ImageLoader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Options for callers that pass none: as in UIL, nothing cached and no images of its own. */
    private final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().build();

    private Context appContext;

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context (used when a caller's activity is already gone) and prepares
     * Glide's view tags before its first request.
     */
    public synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ImageViewTarget.useKeyedViewTag();
    }

    public void init(ImageLoaderConfiguration configuration) {
        init(configuration.context);
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImage(imageView.getContext(), uri, imageView, null, (ImageLoadingListener) null);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        displayImage(imageView.getContext(), uri, imageView, options, (ImageLoadingListener) null);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        displayImage(imageView.getContext(), uri, imageView, options, listener);
    }

    public void displayImage(Context context, String uri, ImageView imageView, DisplayImageOptions options) {
        displayImage(context, uri, imageView, options, (ImageLoadingListener) null);
    }

    public void displayImage(Context context, String uri, ImageView imageView, DisplayImageOptions options,
                             ImageLoadingListener listener) {
        display(context, uri, new ImageViewTarget(imageView, uri), options, listener, null);
    }

    /**
     * Shows the image after the transformation (e.g. a blur) has been applied to it.
     */
    public void displayImage(Context context, String uri, ImageView imageView, DisplayImageOptions options,
                             Transformation<Bitmap> transformation) {
        display(context, uri, new ImageViewTarget(imageView, uri), options, null, transformation);
    }

    public void displayImage(Context context, String uri, ImageViewTarget target, DisplayImageOptions options,
                             ImageLoadingListener listener) {
        display(context, uri, target, options, listener, null);
    }

    /** Stops the load still running into the view, as UIL's does. */
    public void cancelDisplayTask(ImageView imageView) {
        Glide.clear(imageView);
    }

    /**
     * Loads the bitmap at the given size; it reaches the caller only through the listener.
     */
    public void loadImage(Context context, String uri, ImageSize targetSize, DisplayImageOptions options,
                          ImageLoadingListener listener) {
        Target<Bitmap> target = new SimpleTarget<Bitmap>(targetSize.getWidth(), targetSize.getHeight()) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // 位图只交给监听器
            }
        };
        load(context, uri, target, options, listener, null);
    }

    /**
     * Loads the bitmap at its own size; it reaches the caller only through the listener.
     */
    public void loadImage(Context context, String uri, DisplayImageOptions options, ImageLoadingListener listener) {
        Target<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // 位图只交给监听器
            }
        };
        load(context, uri, target, options, listener, null);
    }

    /**
     * Loads the bitmap into a Glide target, after the transformation when one is given.
     */
    public void loadImage(Context context, String uri, Target<Bitmap> target, DisplayImageOptions options,
                          ImageLoadingListener listener, Transformation<Bitmap> transformation) {
        load(context, uri, target, options, listener, transformation);
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void display(Context context, String uri, ImageViewTarget target, DisplayImageOptions options,
                         ImageLoadingListener listener, Transformation<Bitmap> transformation) {
        if (options == null) {
            options = defaultOptions;
        }
        ImageView view = target.getView();
        target.attach(options, listener);
        if (listener != null) {
            listener.onLoadingStarted(uri, view);
        }
        if (TextUtils.isEmpty(uri)) {
            // 地址为空: 停掉该视图上未完成的加载, 显示空地址图片
            Glide.clear(view);
            if (options.getImageResForEmptyUri() != 0) {
                view.setImageResource(options.getImageResForEmptyUri());
            } else {
                view.setImageDrawable(null);
            }
            target.complete(null);
            return;
        }
        BitmapRequestBuilder<String, Bitmap> request = newRequest(context != null ? context : view.getContext(), uri);
        apply(request, options, transformation);
        request.into(target);
    }

    private void load(Context context, final String uri, Target<Bitmap> target, DisplayImageOptions options,
                      final ImageLoadingListener listener, Transformation<Bitmap> transformation) {
        if (options == null) {
            options = defaultOptions;
        }
        final View view = target instanceof ViewTarget ? ((ViewTarget<?, ?>) target).getView() : null;
        if (listener != null) {
            listener.onLoadingStarted(uri, view);
        }
        // A null address makes Glide report a failure.
        BitmapRequestBuilder<String, Bitmap> request = newRequest(context, TextUtils.isEmpty(uri) ? null : uri);
        apply(request, options, transformation);
        if (listener != null) {
            request.listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(final Exception e, String model, Target<Bitmap> t, boolean isFirstResource) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadingFailed(uri, view, new FailReason(e));
                        }
                    });
                    return false;
                }

                @Override
                public boolean onResourceReady(final Bitmap resource, String model, Target<Bitmap> t,
                                               boolean isFromMemoryCache, boolean isFirstResource) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadingComplete(uri, view, resource);
                        }
                    });
                    return false;
                }
            });
        }
        request.into(target);
    }

    @SuppressWarnings("unchecked")
    private static void apply(BitmapRequestBuilder<String, Bitmap> request, DisplayImageOptions options,
                              Transformation<Bitmap> transformation) {
        if (options.getImageResOnLoading() != 0) {
            request.placeholder(options.getImageResOnLoading());
        }
        if (options.getImageResOnFail() != 0) {
            request.error(options.getImageResOnFail());
        }
        if (options.getImageResForEmptyUri() != 0) {
            request.fallback(options.getImageResForEmptyUri());
        }
        request.skipMemoryCache(!options.isCacheInMemory());
        request.diskCacheStrategy(options.isCacheOnDisk() ? DiskCacheStrategy.RESULT : DiskCacheStrategy.NONE);
        if (options.getPriority() != null) {
            request.priority(options.getPriority());
        }
        if (options.getWidth() > 0 && options.getHeight() > 0) {
            request.override(options.getWidth(), options.getHeight());
        }
        if (transformation != null) {
            request.transform(transformation);
        }
    }

    /**
     * A bitmap request that reads the image as a stream, as UIL does (Glide's file-descriptor
     * path for local files is left out).
     */
    private BitmapRequestBuilder<String, Bitmap> newRequest(Context context, String uri) {
        return requestManager(context)
                .using(new StreamStringLoader(context.getApplicationContext() != null ? context.getApplicationContext() : context))
                .load(uri).asBitmap();
    }

    /**
     * Glide refuses activities that are already destroyed; their loads go to the application.
     */
    private RequestManager requestManager(Context context) {
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            Context application = appContext != null ? appContext : context.getApplicationContext();
            return Glide.with(application);
        }
        return Glide.with(context);
    }
}
