/*
 * Gives the process one lazily built instance that owns the helper and the writable database for
 * download records. The constructor opens the database at once with AppContextHolder's context.
 * getDatabase hands that handle to DownloadInfoDao, and the synchronized wrappers forward to the
 * DAO's static methods, so calls made through this class run one at a time on the singleton's
 * monitor.
 */
package com.evvenix.component.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evvenix.component.AppContextHolder;
import com.evvenix.component.data.VideoDownloadInfo;
import com.evvenix.component.download.db.dao.DownloadInfoDao;

public class DownloadDbManager {
    private static final String TAG = DownloadDbManager.class.getName();

    private Context context;
    private DownloadDbHelper dbHelper = null;
    /**
     * Stays null if getWritableDatabase threw, and getDatabase then retries the open.
     */
    private SQLiteDatabase database = null;

    private static volatile DownloadDbManager instance = null;

    private static Object LOCK = new Object();

    private DownloadDbManager(Context context) {
        this.context = context;
        openDatabase();
    }

    private void openDatabase() {
        if (dbHelper == null) {
            dbHelper = new DownloadDbHelper(context);
        }
        if (database == null) {
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * object, and the second check under LOCK stops two threads from both constructing one.
     */
    public static DownloadDbManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new DownloadDbManager(
                            AppContextHolder.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * True once the constructor has run, even if opening the database failed.
     */
    public boolean isHelperReady() {
        return dbHelper != null;
    }

    /**
     * A closed handle is passed to dbHelper.onOpen under the helper's lock, and the same object is
     * returned; every DAO call to this method sits inside a try block.
     */
    public SQLiteDatabase getDatabase() {
        if (database == null) {
            openDatabase();
        }
        if (!database.isOpen()) {
            synchronized (dbHelper) {
                dbHelper.onOpen(database);
            }
        }
        return database;
    }

    /**
     * Calls made straight on DownloadInfoDao, such as updateDownloadInfo, do not take this lock.
     */
    public synchronized boolean saveDownloadInfo(VideoDownloadInfo info) {
        return DownloadInfoDao.saveDownloadInfo(info);
    }

    public synchronized boolean hasDownloadInfo(String url) {
        return DownloadInfoDao.hasDownloadInfo(url);
    }

    public synchronized boolean addDownloadInfo(VideoDownloadInfo info) {
        return DownloadInfoDao.insertDownloadInfo(info);
    }

    public synchronized boolean deleteDownloadInfo(String videoId) {
        return DownloadInfoDao.deleteDownloadInfo(videoId);
    }

    public synchronized VideoDownloadInfo getDownloadInfoByUrl(String url) {
        return DownloadInfoDao.queryDownloadInfoByUrl(url);
    }

    public synchronized VideoDownloadInfo[] getAllDownloadInfos() {
        return DownloadInfoDao.queryAllDownloadInfos();
    }

}
