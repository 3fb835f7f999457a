package com.evvenix.module.sns.esports.util;

import com.evvenix.image.DisplayOptions;
import com.evvenix.module.sns.R;

/**
 * Display options of the image pager (com.evvenix.image.ImageLoader).
 */
public class ImageOptions {

    /**
     * The small image shown first: a placeholder while loading, the failure image when it fails.
     */
    public static final DisplayOptions THUMB_OPTIONS = new DisplayOptions.DisplayOptionsBuilder()
            .showImageOnLoading(R.drawable.img_placeholder_large)
            .showImageOnFail(R.drawable.mid_global_default_failed)
            .build();

    /**
     * An animated GIF over the thumbnail: no placeholder, so the thumbnail shows until it plays.
     */
    public static final DisplayOptions GIF_OPTIONS = new DisplayOptions.DisplayOptionsBuilder()
            .asGif(true)
            .build();

    /**
     * The full-size image decoded for the zoom view; kept on disk only, as it is large.
     */
    public static final DisplayOptions LARGE_IMAGE_OPTIONS = new DisplayOptions.DisplayOptionsBuilder()
            .cacheInMemory(false)
            .build();
}
