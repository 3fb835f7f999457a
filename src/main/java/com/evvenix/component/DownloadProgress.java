package com.evvenix.component;

import android.os.Environment;
import android.os.StatFs;

import com.evvenix.component.data.VideoDownloadInfo;

/**
 * Progress of a download and the free space of the storages a download can go to.
 */
public class DownloadProgress {

    /**
     * Per cent (0..100) of total that downloaded makes; 0 while the total is unknown. info is the
     * download the figures belong to (a finished one counts as 100).
     */
    public static int calculateProgress(long downloaded, long total, VideoDownloadInfo info) {
        if (info != null && info.mState == VideoDownloadInfo.STATE_FINISHED) {
            return 100;
        }
        if (total <= 0 || downloaded <= 0) {
            return 0;
        }
        return (int) Math.min(100, downloaded * 100 / total);
    }

    /**
     * Free bytes of the phone's own storage (the app's files directory lies there).
     */
    public static long getPhoneAvailableSize() {
        return availableBytes(Environment.getDataDirectory().getPath());
    }

    /**
     * Free bytes of the external storage (SD card); 0 when it is not mounted.
     */
    public static long getSdcardAvailableSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return availableBytes(Environment.getExternalStorageDirectory().getPath());
    }

    static long availableBytes(String path) {
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
