package com.evvenix;

import android.content.Context;

import com.evvenix.base.AppContext;
import com.evvenix.esports.R;
import com.evvenix.image.DisplayOptions;

import java.io.File;

/**
 * Display and storage settings of the esports pages.
 */
public class EsportsConfig {

    /**
     * Where images and videos saved from content pages go: the app's "download" directory on
     * external storage, or in internal storage when there is none. Fixed when the class loads,
     * after the application has set its context.
     */
    public static final String DOWNLOAD_DIR = downloadDir();

    /**
     * The round logo of a competition, team or player in a home page header.
     */
    public static final DisplayOptions LOGO_IMAGE_OPTIONS = new DisplayOptions.DisplayOptionsBuilder()
            .showImageOnLoading(R.drawable.max_global_game_default_failed)
            .showImageOnFail(R.drawable.max_global_game_default_failed)
            .circle(true)
            .build();

    private static String downloadDir() {
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return "download";
        }
        File dir = context.getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        return dir.getAbsolutePath();
    }
}
