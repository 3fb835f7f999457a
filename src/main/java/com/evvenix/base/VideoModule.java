package com.evvenix.base;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.evvenix.bean.VideoBean;
import com.evvenix.component.controler.DownLoadLogicCtrl;
import com.evvenix.component.data.VideoDownloadInfo;
import com.evvenix.component.download.db.DownloadDbManager;
import com.evvenix.support.component.util.ActivityLauncher;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Entry of the offline-video module (downloaded videos). Its screens are started by class name
 * and its data is read from the module's download database, so the personal center needs no
 * compile-time link to the module: without the module installed, no page opens and the count is 0.
 */
public class VideoModule {

    /**
     * Version of the calls invokeMethod answers.
     */
    public static final int API_VERSION = 2;

    /**
     * Page ids: 0 is the list of downloaded videos grouped by game.
     */
    private static final String[] PAGES = {
            "com.evvenix.component.ui.activity.VideoDownloadManagerFolderActivity"
    };

    private static final String DOWNLOAD_DB_NAME = "com.evvenix.download";
    private static final String DOWNLOAD_TABLE = "DOWNLOAD_FILES";

    public void openVideoPage(Activity activity, int pageId, Bundle bundle) {
        if (pageId >= 0 && pageId < PAGES.length) {
            DownLoadLogicCtrl.init(activity);
            ActivityLauncher.startActivityByClassName(activity, PAGES[pageId], bundle);
        }
    }

    /**
     * Calls a public method of this module by name, e.g. invokeMethod("getAllDownloadCount", 1,
     * null, new Class<?>[0]). apiVersion is the module version the caller was written for; a newer
     * one than this module's is refused.
     */
    public Object invokeMethod(String methodName, int apiVersion, Object[] args, Class<?>[] parameterTypes)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        if (apiVersion > API_VERSION) {
            throw new NoSuchMethodException(methodName + " needs module version " + apiVersion);
        }
        Method method = getClass().getMethod(methodName, parameterTypes);
        return method.invoke(this, args);
    }

    /**
     * Number of videos in the download list (finished and unfinished).
     */
    public int getAllDownloadCount() {
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return 0;
        }
        File dbFile = context.getDatabasePath(DOWNLOAD_DB_NAME);
        if (!dbFile.exists()) {
            return 0;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + DOWNLOAD_TABLE, null);
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Whether a download of the video with this id (in any quality) is in the download list
     * (since version 2).
     */
    public boolean isDownloadedByVideoId(String videoId) {
        Context context = AppContext.getInstance().getContext();
        if (context == null || videoId == null) {
            return false;
        }
        DownLoadLogicCtrl.init(context);
        return DownloadDbManager.getInstance().hasDownloadInfo(videoId);
    }

    /**
     * Adds the download of video in one quality: url is that quality's address, fileName the
     * video id with the quality ("12_hd"). The user has agreed to download off Wi-Fi already.
     * False when that download is in the list already.
     */
    public boolean downloadVideo(Activity activity, VideoBean video, String url, String fileName, String quality) {
        DownLoadLogicCtrl.init(activity);
        VideoDownloadInfo info = new VideoDownloadInfo();
        info.mVideoId = fileName;
        info.mName = video.getTitle();
        info.mVideoUrl = url;
        info.mQuality = quality;
        info.mSourceUrl = video.getSource_url();
        info.mParseType = video.getParse_type();
        return DownLoadLogicCtrl.download.addDownload(info, null, true);
    }
}
