/*
 * Holds shared, ready-built display options and loading-listener factories for the image loader
 * across the module. Every option set caches in memory and on disk; they differ only in which
 * placeholder shows while loading, on failure or for an empty URI. The three listener factories
 * follow one pattern. On start they tag the view with status 0 and set a placeholder background;
 * on success they tag it 1 and clear the background; on failure they set the placeholder
 * background, each factory with its own drawable. Each factory call returns a new listener.
 */
package com.evvenix.module.sns.helper;

import android.graphics.Bitmap;
import android.view.View;

import com.evvenix.module.sns.R;
import com.bumptech.glide.Priority;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载所使用到的默认选项
 * 
 */
public class ImageOptions {

    /**
     * Corps header images show the same header drawable while loading and on failure; no empty-URI
     * image is set.
     */
    public static final DisplayImageOptions corpsHeaderOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true).cacheOnDisk(true)
        .showImageOnLoading(R.drawable.calender_corps_header)
        .showImageOnFail(R.drawable.calender_corps_header)
        .build();

    /** 基本选项 */
    public static final DisplayImageOptions basicOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .build();

    /**
     * Game images show one error drawable both during loading and on failure.
     */
    public static final DisplayImageOptions gameErrorOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.game_default_error_new)
            .showImageOnFail(R.drawable.game_default_error_new)
            .build();

    /** 报错默认图 */
    public static final DisplayImageOptions failedOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageOnFail(R.drawable.mid_global_default_failed)
            .build();

    /** 优先加载的默认下载失败图 */
    public static final DisplayImageOptions failedPriorityOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.bg_imge_download_failed)
            .showImageOnFail(R.drawable.mid_global_default_failed)
            .priority(Priority.HIGH)
            .build();

    /**
     * Unlike the others, this chain also calls circle(true) and passes no drawable resources.
     */
    public static final DisplayImageOptions circleOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .circle(true)
            .build();

    /** 栏目默认头像 */
    public static final DisplayImageOptions columnLogoOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.column_game_logo)
            .showImageOnFail(R.drawable.column_game_logo)
            .showImageForEmptyUri(R.drawable.column_game_logo)
            .build();

    /**
     * Same settings as basicOptions: caching only, so the view gets no placeholder at any stage.
     */
    public static final DisplayImageOptions noPlaceholderOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .build();

    /**
     * Uses a color resource instead of a drawable, so the loading, failed and empty-URI states all
     * show the default background color.
     */
    public static final DisplayImageOptions emptyIconOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.color.default_bg)
            .showImageOnFail(R.color.default_bg)
            .showImageForEmptyUri(R.color.default_bg)
            .build();

    /** 个人中心背景 */
    public static final DisplayImageOptions userCenterBgOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.user_center_bg)
            .showImageOnFail(R.drawable.user_center_bg)
            .showImageForEmptyUri(R.drawable.user_center_bg)
            .build();

    /** Item栏目图标 */
    public static final DisplayImageOptions columnIconOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.column_icon)
            .showImageOnFail(R.drawable.column_icon)
            .showImageForEmptyUri(R.drawable.column_icon)
            .build();

    /** 视频icon选项 */
    public static final DisplayImageOptions videoFailedOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.global_default_video_failed)
            .showImageOnFail(R.drawable.global_default_video_failed)
            .showImageForEmptyUri(R.drawable.global_default_video_failed)
            .build();


    /** 比赛队标选项 */
    public static final DisplayImageOptions matchLogoOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageOnLoading(R.drawable.match_main_logo)
            .showImageOnFail(R.drawable.match_main_logo)
            .showImageForEmptyUri(R.drawable.match_main_logo)
            .build();


    /**
     * 获取默认图片显示监听器
     * @return 图片加载监听器
     */
    public static com.nostra13.universalimageloader.core.listener.ImageLoadingListener defaultDisplayListener() {
        // The placeholder lives in the view background, not the image content, so it has to be
        // cleared explicitly once the bitmap arrives.
        return new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (view != null) {
                    // The tag under R.id.tag_image_status is 1 once loaded and 0 while loading.
                    // Background resource 0 removes the placeholder from behind the bitmap.
                    view.setTag(R.id.tag_image_status, 1);
                    view.setBackgroundResource(0);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                // Failure leaves the status tag at 0 from onLoadingStarted, so the tag alone
                // cannot tell a failed image from one still loading.
                if (view != null) {
                    view.setBackgroundResource(R.drawable.mid_global_default_failed);
                }
            }

            @Override
            public void onLoadingStarted(String s, View view) {
                // Null views are skipped. The placeholder is set as soon as loading begins and
                // stays until onLoadingComplete clears it.
                if (view != null) {
                    view.setTag(R.id.tag_image_status, 0);
                    view.setBackgroundResource(R.drawable.mid_global_default_failed);
                }
            }
        };
    }

    /**
     * 获取使用圆角默认图的图片显示监听器
     * @return 图片加载监听器
     */
    public static com.nostra13.universalimageloader.core.listener.ImageLoadingListener cornerDisplayListener() {
        // Same flow as defaultDisplayListener, but with the rounded-corner placeholder drawable.
        return new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (view != null) {
                    view.setTag(R.id.tag_image_status, 1);
                    view.setBackgroundResource(0);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                if (view != null) {
                    view.setBackgroundResource(R.drawable.mid_global_default_failed_corner);
                }
            }

            @Override
            public void onLoadingStarted(String s, View view) {
                if (view != null) {
                    view.setTag(R.id.tag_image_status, 0);
                    view.setBackgroundResource(R.drawable.mid_global_default_failed_corner);
                }
            }
        };
    }

    /**
     * 获取视频图片显示监听器
     * @return 图片加载监听器
     */
    public static com.nostra13.universalimageloader.core.listener.ImageLoadingListener videoDisplayListener() {
        // Same flow again, using the video background drawable as the placeholder.
        return new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (view != null) {
                    view.setTag(R.id.tag_image_status, 1);
                    view.setBackgroundResource(0);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                if (view != null) {
                    view.setBackgroundResource(R.drawable.global_default_video_bg_new);
                }
            }

            @Override
            public void onLoadingStarted(String s, View view) {
                if (view != null) {
                    view.setTag(R.id.tag_image_status, 0);
                    view.setBackgroundResource(R.drawable.global_default_video_bg_new);
                }
            }
        };
    }

}
