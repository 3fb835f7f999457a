/*
 * LRU map from key to file path that deletes the old file on disk when an entry is evicted,
 * removed or replaced.
 */
package com.evvenix.module.sns.tim.soundcache;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.io.File;

public class FileLruCache extends LruCache<String, String> {
    @Override
    protected void entryRemoved(boolean evicted, String key, String oldValue, String newValue) {
        deleteFile(evicted, key, oldValue, newValue);
    }

    public FileLruCache(int maxSize) {
        super(maxSize);
    }

    protected void deleteFile(boolean evicted, String key, String oldValue, String newValue) {
        // Keeps the file when the new path equals the old one, so putting the same path again does
        // not delete it. An empty old path is ignored.
        if (!TextUtils.isEmpty(oldValue) && !TextUtils.equals(oldValue, newValue)) {
            File f = new File(oldValue);
            if (f.exists() && f.isFile()) {
                f.delete();
            }
        }
    }
}
