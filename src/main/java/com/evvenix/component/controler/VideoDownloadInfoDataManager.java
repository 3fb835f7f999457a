/*
 * Holds the download list in memory as one lazily created instance. Every public method is
 * synchronized and first calls load, which reads all rows again from DownloadDbManager whenever
 * AppContextHolder's context is not the one the list was last read for. The read methods hand out
 * new lists, but the VideoDownloadInfo objects in them are the ones held here, so callers change
 * an object and then call updateDownloadInfo to write it. add writes the row before adding the
 * object to memory; remove drops the object first and then deletes the row.
 */
package com.evvenix.component.controler;

import android.content.Context;

import com.evvenix.component.AppContextHolder;
import com.evvenix.component.data.VideoDownloadInfo;
import com.evvenix.component.download.db.DownloadDbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The download list in memory, read from the download database when first needed; every change
 * is written back through DownloadDbManager.
 */
public class VideoDownloadInfoDataManager {

    /**
     * Set on the first getInstance call; the synchronized static method keeps a second instance
     * from being built when two threads race.
     */
    private static VideoDownloadInfoDataManager instance;

    private final List<VideoDownloadInfo> infos = new ArrayList<VideoDownloadInfo>();
    /**
     * Starts null, so while AppContextHolder has no context yet load sees no change and the list
     * stays empty.
     */
    private Context loadedFor;

    public static synchronized VideoDownloadInfoDataManager getInstance() {
        if (instance == null) {
            instance = new VideoDownloadInfoDataManager();
        }
        return instance;
    }

    /**
     * Reads the list again when the module runs in a new application (a new process).
     */
    private void load() {
        Context context = AppContextHolder.getContext();
        // Compared by identity; the same application context means the list in memory is current.
        if (context == loadedFor) {
            return;
        }
        loadedFor = context;
        // Objects read before this point are no longer in infos. VideoDownloadInfo does not
        // override equals, so contains and updateDownloadInfo stop matching them after a reload.
        infos.clear();
        for (VideoDownloadInfo info : DownloadDbManager.getInstance().getAllDownloadInfos()) {
            // Null rows from the database are skipped, so the loops below can read fields without
            // checks.
            if (info != null) {
                infos.add(info);
            }
        }
    }

    public synchronized List<VideoDownloadInfo> getAll() {
        load();
        return new ArrayList<VideoDownloadInfo>(infos);
    }

    /**
     * The downloads not finished yet (waiting, running, paused or failed), in the order they were
     * added.
     */
    public synchronized List<VideoDownloadInfo> getDownloading() {
        load();
        List<VideoDownloadInfo> result = new ArrayList<VideoDownloadInfo>();
        for (VideoDownloadInfo info : infos) {
            // Any state other than STATE_FINISHED counts, including any value outside the declared
            // constants.
            if (info.mState != VideoDownloadInfo.STATE_FINISHED) {
                result.add(info);
            }
        }
        return result;
    }

    public synchronized List<VideoDownloadInfo> getDownloaded() {
        load();
        List<VideoDownloadInfo> result = new ArrayList<VideoDownloadInfo>();
        for (VideoDownloadInfo info : infos) {
            if (info.mState == VideoDownloadInfo.STATE_FINISHED) {
                result.add(info);
            }
        }
        return result;
    }

    public synchronized VideoDownloadInfo find(String videoId) {
        load();
        for (VideoDownloadInfo info : infos) {
            // The first match wins, and a row with a null mVideoId never matches, so find(null)
            // returns null.
            if (info.mVideoId != null && info.mVideoId.equals(videoId)) {
                return info;
            }
        }
        return null;
    }

    public synchronized boolean contains(VideoDownloadInfo info) {
        load();
        // This is identity membership (no equals override): only the exact object held here
        // matches.
        return infos.contains(info);
    }

    public synchronized void add(VideoDownloadInfo info) {
        load();
        // No duplicate check is made here; DownLoadLogicCtrl.addDownload calls find before it
        // adds.
        DownloadDbManager.getInstance().addDownloadInfo(info);
        infos.add(info);
    }

    public synchronized void updateDownloadInfo(VideoDownloadInfo info) {
        load();
        // Objects not in the list are ignored without an error, so stale copies are never written.
        if (infos.contains(info)) {
            DownloadDbManager.getInstance().saveDownloadInfo(info);
        }
    }

    public synchronized void remove(VideoDownloadInfo info) {
        load();
        infos.remove(info);
        // The row is deleted by mVideoId even when the object itself was not in the list.
        DownloadDbManager.getInstance().deleteDownloadInfo(info.mVideoId);
    }
}
