/*
 * Saves downloaded audio bytes as files named by the MD5 of the message uuid and indexes them in
 * an LRU of at most MAX_SIZE entries, whose oldest file is deleted when the cache is full. The
 * index is held in memory only, so files written before a restart are not returned by
 * getCachedPath.
 */
package com.evvenix.module.sns.tim.soundcache;

import android.text.TextUtils;

import com.evvenix.AppConfig;
import com.evvenix.base.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

public class SoundCache {
    private FileLruCache cache;

    /**
     * Counts entries, not bytes, because FileLruCache keeps LruCache's default size of 1 per
     * entry.
     */
    public static final int MAX_SIZE = 1024;

    private String cacheDir = AppConfig.SD_ROOT_PATH + "sound_cache/";

    /**
     * Tries the SD-card folder first. If mkdirs leaves it missing, the app's files directory is
     * used instead. An exception here is swallowed and leaves the SD path in place.
     */
    public SoundCache() {
        try {
            File dir = new File(cacheDir);
            if (!dir.exists()) {
                dir.mkdirs();
                if (!dir.exists()) {
                    cacheDir = AppContext.getInstance().getContext().getFilesDir().getAbsolutePath() + "/sound_cache/";
                }
            }
        } catch (Exception e) {
        }
        cache = new FileLruCache(MAX_SIZE);
    }

    /**
     * Returns a path only when it is both indexed and still exists as a file; otherwise returns
     * null.
     */
    public String getCachedPath(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        String path = cache.get(uuid);
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if (f.exists() && f.isFile()) {
                return path;
            }
        }
        return null;
    }

    /**
     * If the write fails, the error is printed and the uuid is not indexed.
     */
    public void put(String uuid, byte[] data) {
        try {
            String path = buildFilePath(uuid);
            File file = new File(path);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
                fos.flush();
            } finally {
                fos.close();
            }
            // The same uuid always gives the same path, so a repeat put replaces the entry without
            // deleting the file just written.
            cache.put(uuid, path);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void clear() {
        cache.evictAll();
    }

    /**
     * Lowercase hex of the MD5 of the UTF-8 uuid, two characters per byte and 32 in all. A byte
     * such as 0x0a gets its leading zero from the padding. Returns "" if hashing fails.
     */
    private String buildFilePath(String uuid) {
        String result = "";
        try {
            byte[] encodeBytes = MessageDigest.getInstance("MD5").digest(uuid.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(2 * encodeBytes.length);
            byte[] digest = encodeBytes;
            int j = encodeBytes.length;
            for (int i = 0; i < j; i++) {
                byte b = digest[i];
                if ((b & 0xFF) < 16) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(b & 0xFF));
            }
            result = cacheDir + sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
