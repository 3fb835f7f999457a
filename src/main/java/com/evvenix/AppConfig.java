/*
 * Holds app-wide settings as static fields: preference and extra key strings, numeric limits,
 * Universal Image Loader display presets, directory paths and a session token. Most image presets
 * are built when the class initializes. The three rounded ones are built on first request, because
 * their corner radius is converted from dp to pixels with a Context. Fields that are not final act
 * as shared global state any code can reassign. Derived values such as the directory paths are
 * computed only once, at initialization.
 */
package com.evvenix;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.evvenix.custom.widget.RoundedCornerDisplayer;
import com.evvenix.res.R;
import com.evvenix.support.component.util.DensityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class AppConfig {

	public static final String DEVICE_ID_KEY = "DEVICE_ID";
    public static final String USER_TAG_KEY = "USER_TAG";
    public static final String DOWNLOAD_DIR_TAG = "DOWNLOAD_DIR_TAG";

    /**
     * Shared, unsynchronized state that other classes read and write; both fields start as null.
     */
    public static String currentGameId;

    public static String currentGameName;


    public static final int DEFAULT_PAGE_SIZE = 20;

	/**
	 * Starts at 0, as an unassigned static int.
	 */
	public static int retryCount;

	public static final String VIEW_TEMPLET_NEXT_KEY = "VIEWTEMPLET_NEXT_TEMPLET";
	public static final String VIEW_TEMPLET_FLAG_KEY = "VIEWTEMPLET_FLAG";
	public static final String VIEW_TEMPLET_API_KEY = "VIEWTEMPLET_API";

	public static final String VIEW_TEMPLET_ITEM_VIEW_KEY = "VIEWTEMPLET_ITEM_VIEW";
	public static final String VIEW_TEMPLET_NAME_KEY = "VIEWTEMPLET_VIEW_TEMPLET_NAME";
	public static final String VIEW_TEMPLET_PLUG_ID_KEY = "VIEWTEMPLET_PLUG_ID";
	public static final String AD_GAME_SWITCH_KEY = "g_ad_game_switch";
	public static final String CONFIG_GAME_NAME_KEY = "f_confi_game_name";
	public static final String CONFIG_GAME_URL_KEY = "f_confi_game_url";
	public static final String GETUI_RECEIVER_ACTION = "GetuiReceiver";
	public static final String CLOSE_ADVERT_KEY = "close_advert";
	public static final String CLICK_TIPS_KEY = "click_tips";
	public static final String MEDIA_TYPE_3 = "3";
	public static final String CODE_151 = "151";
	public static final String CODE_152 = "152";
	public static final String CONFIG_TEMPLATE_MOBCLICK_KEY = "f_config_template_mobclick";
	public static final int MAX_IMAGE_WIDTH = 560;
    public static final int MAX_HEIGHT = 2400;
    public static final int ZERO_VALUE = 0;
    public static final int TILE_WIDTH = 320;
    public static final int TILE_HEIGHT = 200;
    public static final int SCREEN_WIDTH_1080 = 1080;
    public static final int MAX_THREADS = 8;
    /**
     * Held as text ("100") rather than an int, and differs from DEFAULT_PAGE_SIZE, which is 20.
     */
    public static final String PAGE_SIZE_STRING = "100";
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final String START_FROM_KEY = "start_from";
    public static final String VIEW_TEMPLET_KEY = "VIEWTEMPLET";
    public static final String VIEW_TEMPLET_DATA_LIST_KEY = "VIEWTEMPLET_DATA_LIST";
    public static final String VIEW_TEMPLET_PARAM_ID_KEY = "VIEWTEMPLET_PARAM_ID";
    public static final String VIEW_TEMPLET_PARAM_TITLE_KEY = "VIEWTEMPLET_PARAM_TITLE";
    public static final String VIEW_TEMPLET_PARAM_PIC_KEY = "VIEWTEMPLET_PARAM_PIC";
    public static final String VIEW_TEMPLET_PARAM_WEBURL_KEY = "VIEWTEMPLET_PARAM_WEBURL";
    public static final String VIEW_TEMPLET_PARAM_VIEWTEMPLET_NAME_KEY = "VIEWTEMPLET_PARAM_VIEWTEMPLETNAME";
    /**
     * Ends with a dot so a simple activity class name can be appended directly, for example
     * "com.evvenix.viewtemplet.ui.activity.Foo".
     */
    public static final String VIEW_TEMPLET_ACTIVITY_PACKAGE = "com.evvenix.viewtemplet.ui.activity.";
    public static final String VIEW_TEMPLET_LOCAL_PATH_KEY = "VIEWTEMPLET_LOCAL_DATA_PATH";
    public static final String VIEW_TEMPLET_DATA_FLAG_KEY = "VIEWTEMPLET_DATA_FLAG";
    public static final String VIEW_TEMPLET_NATIVE_VIEW_KEY = "VIEWTEMPLET_NATVIE_VIEW";

    public static final String KEY_FLAG_A = "a";
    public static final String KEY_FLAG_B = "b";
    public static final String KEY_FLAG_C = "c";
    public static final int BUFFER_SIZE = 1024;
    public static final String APP_LOCAL_VERSION_KEY = "APP_LOCAL_DATA_VERSION";

	/**
	 * Shows global_avatar while loading and for an empty URI, but sets no failure image. That is
	 * its only difference from AVATAR_OPTIONS_ALT.
	 */
	public static final DisplayImageOptions AVATAR_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.global_avatar)
			.showImageForEmptyUri(R.drawable.global_avatar).build();

	public static final DisplayImageOptions AVATAR_OPTIONS_ALT = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.global_avatar)
			.showImageOnFail(R.drawable.global_avatar).showImageForEmptyUri(R.drawable.global_avatar).build();

	public static final DisplayImageOptions FAILED_OPTIONS_GLOBAL = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.max_global_game_default_failed)
			.showImageOnFail(R.drawable.max_global_game_default_failed).showImageForEmptyUri(R.drawable.max_global_game_default_failed).build();

	/**
	 * Caches in memory and on disk with no placeholder images. BASIC_OPTIONS_A to BASIC_OPTIONS_D
	 * below are built with exactly the same settings.
	 */
	public static final DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Stays null until getRoundedMediumOptions first runs, so code that reads the field directly
	 * before then gets null.
	 */
	public static DisplayImageOptions ROUNDED_OPTIONS_MEDIUM = null;

	/**
	 * Built with the same settings as PLACEHOLDER_OPTIONS_LARGE_ALT: img_placeholder_large while
	 * loading, on failure and for an empty URI.
	 */
	public static final DisplayImageOptions PLACEHOLDER_OPTIONS_LARGE = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.img_placeholder_large)
			.showImageOnFail(R.drawable.img_placeholder_large).showImageForEmptyUri(R.drawable.img_placeholder_large).build();

	public static final DisplayImageOptions PLACEHOLDER_OPTIONS_LARGE_ALT = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.img_placeholder_large)
			.showImageOnFail(R.drawable.img_placeholder_large).showImageForEmptyUri(R.drawable.img_placeholder_large).build();

	public static final DisplayImageOptions BASIC_OPTIONS_A = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public static final DisplayImageOptions BASIC_OPTIONS_B = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public static final DisplayImageOptions BASIC_OPTIONS_C = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public static final DisplayImageOptions BASIC_OPTIONS_D = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public static final DisplayImageOptions VIDEO_DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.bg_video_defalut_d)
			.showImageForEmptyUri(R.drawable.bg_video_defalut_d).showImageOnFail(R.drawable.bg_video_defalut_d).build();

	public static final DisplayImageOptions SMALL_FAILED_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.small_global_default_failed)
			.showImageOnFail(R.drawable.small_global_default_failed).showImageForEmptyUri(R.drawable.small_global_default_failed).build();

	/**
	 * Like SMALL_FAILED_OPTIONS, minus the failure image.
	 */
	public static final DisplayImageOptions SMALL_FAILED_SIMPLE_OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.small_global_default_failed)
			.showImageForEmptyUri(R.drawable.small_global_default_failed).build();

	/**
	 * This field and ROUNDED_OPTIONS_LARGE stay null until their getters below first run.
	 */
	public static DisplayImageOptions ROUNDED_OPTIONS_SMALL = null;

	public static DisplayImageOptions ROUNDED_OPTIONS_LARGE = null;

    public static int SAMPLE_SIZE = 1;

    public static boolean IS_DEBUG = false;

    public static String BASE_PATH_PREFIX = "";

	/**
	 * Empty at class initialization, which is when every directory path below is computed.
	 * Assigning a new root later leaves those paths unchanged unless each one is reassigned too.
	 */
	public static String SD_ROOT_PATH = "";

	public static String USER_PATH = "";

	public static String SDK_SIGNATURE = "evvenix supportEvvenixSdk 2016";

	/**
	 * With the root empty, this evaluates to the relative path "image/" and VERSION_DIR to
	 * "image/version/". Each directory string ends with a slash, so a file name can be appended
	 * directly.
	 */
	public static String IMAGE_DIR = SD_ROOT_PATH + "image/";
	public static String VERSION_DIR = IMAGE_DIR + "version/";
	public static String JSON_DIR = SD_ROOT_PATH + "json/";
	public static String CACHE_DIR = SD_ROOT_PATH + "cache/";
	public static String INDEX_DIR = SD_ROOT_PATH + "index/";
	public static String VIDEO_DIR = SD_ROOT_PATH + "Video/";
	public static String PLUG_DIR = SD_ROOT_PATH + "plug/";
	public static String PLUG_BAK_DIR = SD_ROOT_PATH + "plug_bak/";
    public static String TEMP_DIR = SD_ROOT_PATH + ".temp/";
	public static String AUDIO_DIR = SD_ROOT_PATH + "audio/";
	public static String TALENT_DIR = SD_ROOT_PATH + "talent/";
	public static String DOWNLOAD_DIR = SD_ROOT_PATH + "download/";
	public static String DATA_DIR = SD_ROOT_PATH + "data/";
    /**
     * Built from CACHE_DIR's value at initialization, so it is "cache/photo.tmp" and does not
     * follow later changes to CACHE_DIR.
     */
    public static String PHOTO_TMP_PATH = CACHE_DIR + "photo.tmp";

	/**
	 * Evaluates to the same string as CACHE_DIR.
	 */
	public static String CACHE_DIR_ALT = SD_ROOT_PATH + "cache/";

	public static String TOPIC_TIP_CACHE_KEY = "TOPIC_TIP_CACHE_KEY";
    public static String DOWNLOAD_PATH_KEY = "DOWNLOAD_PATH";

    public static String EMOJI_DIR = "emoji/";
    /**
     * Begins with a slash, unlike the directory constants, which end with one.
     */
    public static String FACES_JSON_SUFFIX = "/faces.json";
    public static String EMOJI_SP_PREFIX = "emoji/sp/emoji";

    public static int PAGE_LIMIT = 30;

    public static int MAX_IMAGE_HEIGHT = 800;
    public static int THUMB_SIZE = 140;
    public static int MAX_IMAGE_WIDTH_ALT = 300;

    public static String API_SECRET_PRIMARY = "YOUR_API_SECRET_PRIMARY";
    public static String API_SECRET_SECONDARY = "YOUR_API_SECRET_SECONDARY";

    /**
     * Read and written only through getSessionToken and setSessionToken; it starts as an empty
     * string, not null.
     */
    private static String sessionToken = "";
	public static String VISIBILITY_HIDE = "hide";

	public static String PENDING_NAME = "";
	public static String PENDING_ID = "";
	public static String PENDING_TITLE = "";

	public static String EXTRA_STRING_FIRST;
	public static String EXTRA_STRING_SECOND;
	public static String EXTRA_STRING_THIRD;

	/**
	 * Builds the medium preset on the first call, converting a 3 dp corner radius to pixels with
	 * that caller's Context. Every later call returns the same instance and ignores its Context,
	 * so the radius follows the first caller's display density. Unlike the small and large
	 * presets, it uses RoundedCornerDisplayer and shows max_global_game_default_failed while
	 * loading, on failure and for an empty URI.
	 */
	public static DisplayImageOptions getRoundedMediumOptions(Context context) {
		if (ROUNDED_OPTIONS_MEDIUM == null) {
			ROUNDED_OPTIONS_MEDIUM = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.showImageOnLoading(R.drawable.max_global_game_default_failed).showImageOnFail(R.drawable.max_global_game_default_failed)
					.showImageForEmptyUri(R.drawable.max_global_game_default_failed).displayer(new RoundedCornerDisplayer(DensityUtils.dip2px(context, 3.0F))).build();
		}
		return ROUNDED_OPTIONS_MEDIUM;
	}

	/**
	 * Lazily builds and caches a preset with a 2 dp RoundedBitmapDisplayer radius and no
	 * placeholders. As with the medium preset, only the first Context passed in fixes the pixel
	 * radius.
	 */
	public static DisplayImageOptions getRoundedSmallOptions(Context context) {
		if (ROUNDED_OPTIONS_SMALL == null) {
			ROUNDED_OPTIONS_SMALL = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(DensityUtils.dip2px(context, 2.0F))).build();
		}
		return ROUNDED_OPTIONS_SMALL;
	}

	/**
	 * Same pattern as getRoundedSmallOptions, with a 5 dp radius.
	 */
	public static DisplayImageOptions getRoundedLargeOptions(Context context) {
		if (ROUNDED_OPTIONS_LARGE == null) {
			ROUNDED_OPTIONS_LARGE = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(DensityUtils.dip2px(context, 5.0F))).build();
		}
		return ROUNDED_OPTIONS_LARGE;
	}

	/**
	 * Returns a new listener on each call that records load state in the view's tag under
	 * R.id.tag_image_status: 0 when loading starts and 1 when it completes. A failed or cancelled
	 * load leaves the tag at 0, so only a value of 1 marks a finished image.
	 */
	public static com.nostra13.universalimageloader.core.listener.ImageLoadingListener createImageLoadingListener() {
		return new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
			@Override
			public void onLoadingCancelled(String url, View view) {

			}

			@Override
			public void onLoadingFailed(String url, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
				// Each callback skips a null view.
				if (view != null) {
					view.setBackgroundResource(R.drawable.mid_global_default_failed);
				}
			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				if (view != null) {
					view.setTag(R.id.tag_image_status, 1);
					// Clears the failure background set in onLoadingStarted, so it does not stay
					// behind the loaded image.
					view.setBackgroundDrawable(null);
				}

			}

			@Override
			public void onLoadingStarted(String s, View view) {
				if (view != null) {
					view.setTag(R.id.tag_image_status, 0);
					// Puts the failure drawable behind the view while loading. onLoadingFailed
					// sets it again, and only onLoadingComplete removes it.
					view.setBackgroundResource(R.drawable.mid_global_default_failed);
				}
			}
		};
	}

	/**
	 * Returns the last value given to setSessionToken, or the empty string if it was never called;
	 * no synchronization guards the field.
	 */
	public static String getSessionToken() {
        return sessionToken;
    }

    public static void setSessionToken(String sessionToken) {
        AppConfig.sessionToken = sessionToken;
    }

}
