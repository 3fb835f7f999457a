package com.evvenix.module.sns.helper;

import android.graphics.Bitmap;
import android.view.View;

import com.evvenix.module.sns.R;
import com.bumptech.glide.Priority;
import com.nostra13.universalimageloader.core.c_2;

/**
 * 图片加载所使用到的默认选项
 * 
 */
public class ImageOptions {

    /**
     * Each option set here is built once at class load and shared by every caller as a single
     * static instance.
     */
    public static final c_2 corpsHeaderOptions = new c_2.a_2()
        .a(true).b(true)
        .a(R.drawable.calender_corps_header)
        .b(R.drawable.calender_corps_header)
        .a();

    /** 基本选项 */
    public static final c_2 basicOptions = new c_2.a_2()
            .a(true).b(true)
            .a();

    public static final c_2 gameErrorOptions = new c_2.a_2()
            .a(true).b(true)
            .a(R.drawable.game_default_error_new)
            .b(R.drawable.game_default_error_new)
            .a();

    /** 报错默认图 */
    public static final c_2 failedOptions = new c_2.a_2()
            .a(true).b(true)
            .b(R.drawable.mid_global_default_failed)
            .a();

    /** 优先加载的默认下载失败图 */
    public static final c_2 failedPriorityOptions = new c_2.a_2()
            .a(true).b(true)
            .a(R.drawable.bg_imge_download_failed)
            .b(R.drawable.mid_global_default_failed)
            .a(Priority.HIGH)
            .a();

    /**
     * Unlike the others, this chain also calls c(true) and passes no drawable resources.
     */
    public static final c_2 circleOptions = new c_2.a_2()
            .a(true)
            .b(true)
            .c(true)
            .a();

    /** 栏目默认头像 */
    public static final c_2 columnLogoOptions = new c_2.a_2()
            .a(true).b(true)
            .a(R.drawable.column_game_logo)
            .b(R.drawable.column_game_logo)
            .e(R.drawable.column_game_logo)
            .a();

    /**
     * Built with exactly the same calls as basicOptions, but kept as a separate instance.
     */
    public static final c_2 noPlaceholderOptions = new c_2.a_2()
            .a(true).b(true)
            .a();

    /**
     * Takes its resource from SnsResources.BackgroundIds rather than DrawableResources.
     */
    public static final c_2 emptyIconOptions = new c_2.a_2()
            .a(true).b(true)
            .a(R.color.default_bg)
            .b(R.color.default_bg)
            .e(R.color.default_bg)
            .a();

    /** 个人中心背景 */
    public static final c_2 userCenterBgOptions = new c_2.a_2()
            .a(true).b(true)
            .a(R.drawable.user_center_bg)
            .b(R.drawable.user_center_bg)
            .e(R.drawable.user_center_bg)
            .a();

    /** Item栏目图标 */
    public static final c_2 columnIconOptions = new c_2.a_2()
            .a(true).b(true)
            .a(R.drawable.column_icon)
            .b(R.drawable.column_icon)
            .e(R.drawable.column_icon)
            .a();

    /** 视频icon选项 */
    public static final c_2 videoFailedOptions = new c_2.a_2()
            .a(true).b(true)
            .a(R.drawable.global_default_video_failed)
            .b(R.drawable.global_default_video_failed)
            .e(R.drawable.global_default_video_failed)
            .a();


    /** 比赛队标选项 */
    public static final c_2 matchLogoOptions = new c_2.a_2()
            .a(true).b(true)
            .a(R.drawable.match_main_logo)
            .b(R.drawable.match_main_logo)
            .e(R.drawable.match_main_logo)
            .a();


    /**
     * 获取默认图片显示监听器
     * @return 图片加载监听器
     */
    public static com.nostra13.universalimageloader.core.c.a_2 defaultDisplayListener() {
        // Every call returns a new listener. The three factories differ only in the fallback
        // drawable.
        return new com.nostra13.universalimageloader.core.c.c() {
            @Override
            public void a(String imageUri, View view, Bitmap loadedImage) {
                // Status 1 marks a view whose bitmap arrived. Clearing the background removes the
                // fallback drawable set by the other callbacks.
                if (view != null) {
                    view.setTag(R.id.tag_image_status, 1);
                    view.setBackgroundResource(0);
                }
            }

            @Override
            public void a(String imageUri, View view, com.nostra13.universalimageloader.core.assist.a_2 failReason) {
                // Leaves tag_image_status untouched, so a view that went through b keeps status 0.
                if (view != null) {
                    view.setBackgroundResource(R.drawable.mid_global_default_failed);
                }
            }

            @Override
            public void b(String s, View view) {
                // Resets status to 0 and shows the fallback background until the bitmap overload
                // clears it.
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
    public static com.nostra13.universalimageloader.core.c.a_2 cornerDisplayListener() {
        // Same flow as defaultDisplayListener, but the fallback is the rounded-corner variant.
        return new com.nostra13.universalimageloader.core.c.c() {
            @Override
            public void a(String imageUri, View view, Bitmap loadedImage) {
                if (view != null) {
                    view.setTag(R.id.tag_image_status, 1);
                    view.setBackgroundResource(0);
                }
            }

            @Override
            public void a(String imageUri, View view, com.nostra13.universalimageloader.core.assist.a_2 failReason) {
                if (view != null) {
                    view.setBackgroundResource(R.drawable.mid_global_default_failed_corner);
                }
            }

            @Override
            public void b(String s, View view) {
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
    public static com.nostra13.universalimageloader.core.c.a_2 videoDisplayListener() {
        // Same flow again, with the video background as the fallback on both the failure path and
        // the status-0 path.
        return new com.nostra13.universalimageloader.core.c.c() {
            @Override
            public void a(String imageUri, View view, Bitmap loadedImage) {
                if (view != null) {
                    view.setTag(R.id.tag_image_status, 1);
                    view.setBackgroundResource(0);
                }
            }

            @Override
            public void a(String imageUri, View view, com.nostra13.universalimageloader.core.assist.a_2 failReason) {
                if (view != null) {
                    view.setBackgroundResource(R.drawable.global_default_video_bg_new);
                }
            }

            @Override
            public void b(String s, View view) {
                if (view != null) {
                    view.setTag(R.id.tag_image_status, 0);
                    view.setBackgroundResource(R.drawable.global_default_video_bg_new);
                }
            }
        };
    }

}
