/*
 * Queries MediaStore for every image with a file path, keeping a flat list and a list of albums
 * keyed by bucket id, and serves copies of both from one shared instance. init must be called with
 * a context before the first query, or the lists come back empty. Later calls reuse the cached
 * result until one passes refresh true.
 */
package com.evvenix.support.lib.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取设备相册：通过 MediaStore 查询外部存储中的所有图片，按目录分组。
 * <p>
 * The query result is kept until a caller asks for a refresh. Images are ordered newest first;
 * albums are ordered by their newest image.
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private Context mContext;
    private final List<ImageItem> mImageItems = new ArrayList<ImageItem>();
    private final List<ImageBucket> mBuckets = new ArrayList<ImageBucket>();
    private boolean mLoaded = false;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        if (mContext == null) {
            // Only the first context is kept, and as the application context, so the shared
            // instance never holds a screen.
            mContext = context.getApplicationContext();
        }
    }

    /**
     * 所有相册
     *
     * @param refresh true 时重新查询 MediaStore
     */
    public synchronized List<ImageBucket> getImageBuckets(boolean refresh) {
        load(refresh);
        // A copy of the list, so callers cannot change the cache; the bucket objects inside it are
        // shared.
        return new ArrayList<ImageBucket>(mBuckets);
    }

    /**
     * 所有图片，从新到旧
     *
     * @param refresh true 时重新查询 MediaStore
     */
    public synchronized List<ImageItem> getImageItems(boolean refresh) {
        load(refresh);
        return new ArrayList<ImageItem>(mImageItems);
    }

    private void load(boolean refresh) {
        if (mLoaded && !refresh) {
            return;
        }
        mImageItems.clear();
        mBuckets.clear();
        // Without init the lists stay cleared and mLoaded stays false, so the next call queries
        // again.
        if (mContext == null) {
            return;
        }
        // Insertion order is kept and rows arrive newest first, so each album's place is set by
        // its newest image.
        Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        ContentResolver resolver = mContext.getContentResolver();
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                while (cursor.moveToNext()) {
                    String path = dataColumn >= 0 ? cursor.getString(dataColumn) : null;
                    // Rows with no file path are left out of both lists.
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    ImageItem item = new ImageItem();
                    item.imageId = idColumn >= 0 ? cursor.getString(idColumn) : null;
                    item.imagePath = path;
                    mImageItems.add(item);

                    String bucketId = bucketIdColumn >= 0 ? cursor.getString(bucketIdColumn) : null;
                    // Images with no bucket id share one album under the empty key.
                    if (bucketId == null) {
                        bucketId = "";
                    }
                    ImageBucket bucket = buckets.get(bucketId);
                    if (bucket == null) {
                        bucket = new ImageBucket();
                        // The album takes its name from its first, newest row.
                        bucket.bucketName = bucketNameColumn >= 0 ? cursor.getString(bucketNameColumn) : null;
                        buckets.put(bucketId, bucket);
                    }
                    bucket.imageList.add(item);
                }
            }
        } catch (SecurityException e) {
            // Without storage permission the album is empty.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        mBuckets.addAll(buckets.values());
        // Set even after a SecurityException, so once permission is granted a caller must pass
        // refresh true to see the images.
        mLoaded = true;
    }
}
