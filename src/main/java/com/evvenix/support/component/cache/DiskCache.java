package com.evvenix.support.component.cache;

import android.content.Context;

import java.io.File;

/**
 * Files kept in the app's cache folder (cache/disk), named by the caller.
 */
public class DiskCache {

    private final File dir;

    private DiskCache(File dir) {
        this.dir = dir;
    }

    public static DiskCache from(Context context) {
        return new DiskCache(new File(context.getCacheDir(), "disk"));
    }

    /**
     * The cache file called name; with create the cache folder is made first when missing.
     */
    public File getFile(String name, boolean create) {
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }
}
