package com.evvenix.support.component.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.format.Formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storages downloads can go to (the phone's shared storage and SD cards, each by its root
 * path) and their sizes. Videos are kept in the app's own directory on a storage: the root plus
 * getVideoDirSuffix, e.g. "/storage/sdcard1" + "/Android/data/com.evvenix.esports/files/Video/".
 */
public class StorageUtils {

    /**
     * The root paths of the mounted storages, the primary one first.
     */
    public static ArrayList<String> getStoragePaths(Context context) {
        ArrayList<String> paths = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= 24) {
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            List<StorageVolume> volumes = manager == null ? null : manager.getStorageVolumes();
            if (volumes != null) {
                for (StorageVolume volume : volumes) {
                    File dir = directoryOf(volume);
                    if (dir != null && Environment.MEDIA_MOUNTED.equals(volume.getState())
                            && !paths.contains(dir.getPath())) {
                        if (volume.isPrimary()) {
                            paths.add(0, dir.getPath());
                        } else {
                            paths.add(dir.getPath());
                        }
                    }
                }
            }
        }
        if (paths.isEmpty() && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            paths.add(Environment.getExternalStorageDirectory().getPath());
        }
        return paths;
    }

    private static File directoryOf(StorageVolume volume) {
        if (Build.VERSION.SDK_INT >= 30) {
            return volume.getDirectory();
        }
        try {
            return (File) StorageVolume.class.getMethod("getPathFile").invoke(volume);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The primary storage's root, or the app's files directory (phone storage) when no storage is
     * mounted.
     */
    public static String getDefaultStoragePath(Context context) {
        ArrayList<String> paths = getStoragePaths(context);
        if (!paths.isEmpty()) {
            return paths.get(0);
        }
        return context.getFilesDir().getPath();
    }

    /**
     * The app's directory on a storage, relative to its root: "/Android/data/<package>/files/".
     */
    public static String getAppDirName(Context context) {
        return "/Android/data/" + context.getPackageName() + "/files/";
    }

    /**
     * The video download directory relative to a storage root.
     */
    public static String getVideoDirSuffix(Context context) {
        return getAppDirName(context) + "Video/";
    }

    /**
     * The download directory a storage path chosen for downloads gets appended, the same as the
     * video directory.
     */
    public static String getDownloadDirSuffix(Context context) {
        return getVideoDirSuffix(context);
    }

    /**
     * Free bytes on the storage holding path; 0 when it can't be read.
     */
    public static long getAvailableSpace(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getTotalSpace(String path) {
        try {
            return new StatFs(path).getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Free space of the storage holding path as text, e.g. "1.2 GB".
     */
    public static String getAvailableSize(Context context, String path) {
        return Formatter.formatFileSize(context, getAvailableSpace(path));
    }

    public static String getTotalSize(Context context, String path) {
        return Formatter.formatFileSize(context, getTotalSpace(path));
    }
}
