/*
 * Supplies shared image-loading options. All three cache images in memory and on disk and set
 * placeholders for loading, failure and an empty URI.
 */
package com.evvenix.attention;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class DisplayOptions {
    public static DisplayImageOptions defaultOptions = null;

    /**
     * Built on the first call and kept in the static field for later calls.
     */
    public static DisplayImageOptions getDefaultOptions(Context context) {
        if (defaultOptions == null) {
            defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.game_default_error)
                    .showImageOnFail(R.drawable.game_default_error)
                    .showImageForEmptyUri(R.drawable.game_default_error)
                    .build();
        }
        return defaultOptions;
    }

    /**
     * Uses the newer error drawable for loading and failure, but the older one for an empty URI.
     */
    public static final DisplayImageOptions errorOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.game_default_error_new)
            .showImageOnFail(R.drawable.game_default_error_new)
            .showImageForEmptyUri(R.drawable.game_default_error)
            .build();

    /**
     * Shows the logged-out avatar in every placeholder state.
     */
    public static final DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.unlogin_avatar)
            .showImageOnFail(R.drawable.unlogin_avatar)
            .showImageForEmptyUri(R.drawable.unlogin_avatar)
            .build();
}
