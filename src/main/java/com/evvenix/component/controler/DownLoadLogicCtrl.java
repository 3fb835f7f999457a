package com.evvenix.component.controler;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.evvenix.AppConfig;
import com.evvenix.cache.ReadStatusManager;
import com.evvenix.component.AppContextHolder;
import com.evvenix.component.DownloadProgress;
import com.evvenix.component.data.VideoDownloadInfo;
import com.evvenix.component.ui.activity.GameManagerActivity;
import com.evvenix.component.ui.activity.VideoDownloadManagerFolderActivity;
import com.evvenix.component.utils.PreferenceUtils;
import com.evvenix.download.core.DownloadController;
import com.evvenix.download.core.network.NetworkStatus;
import com.evvenix.support.component.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The video downloads as the screens see them: the list (VideoDownloadInfoDataManager), one
 * download running at a time and the others waiting their turn, pause, resume and delete, and a
 * notification that follows the running download. New downloads go to AppConfig.VIDEO_DIR, which
 * starts as the directory saved under AppConfig.DOWNLOAD_PATH_KEY (ChangeVideoDownloadPathActivity)
 * or else the default storage's video directory. A start off Wi-Fi waits for the user's go-ahead
 * through VideoDownloadManager's checks unless the caller has it already (force).
 */
public class DownLoadLogicCtrl implements DownloadController.Listener {

    public static final DownLoadLogicCtrl download = new DownLoadLogicCtrl();

    private static final String CHANNEL_ID = "video_download";

    /**
     * Told on the main thread whenever a download's progress, state or the list changes.
     */
    public interface DownloadListener {
        void onDownloadChanged(VideoDownloadInfo info);
    }

    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
    private Context initedFor;

    private DownLoadLogicCtrl() {
    }

    /**
     * Sets the module up for context's application: the download directory (once per application)
     * and the network and storage watchers (once per process).
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        AppContextHolder.init(context);
        Context app = AppContextHolder.getContext();
        if (app == null || app == download.initedFor) {
            return;
        }
        boolean first = download.initedFor == null;
        download.initedFor = app;
        String saved = PreferenceUtils.getInstance(app).getString(AppConfig.DOWNLOAD_PATH_KEY, null);
        AppConfig.VIDEO_DIR = !TextUtils.isEmpty(saved) ? saved
                : StorageUtils.getDefaultStoragePath(app) + StorageUtils.getVideoDirSuffix(app);
        if (first) {
            VideoDownloadManager.getInstance().init();
        }
    }

    private static VideoDownloadInfoDataManager data() {
        init(AppContextHolder.getContext());
        return VideoDownloadInfoDataManager.getInstance();
    }

    public void addDownloadListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeDownloadListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public void addObserver(DownloadListener observer) {
        addDownloadListener(observer);
    }

    public void removeObserver(DownloadListener observer) {
        removeDownloadListener(observer);
    }

    private void changed(VideoDownloadInfo info) {
        for (DownloadListener listener : listeners) {
            listener.onDownloadChanged(info);
        }
    }

    /**
     * The downloads not finished yet, in the order they were added (a new list each call).
     */
    public List<VideoDownloadInfo> getDownloadingList() {
        return new ArrayList<VideoDownloadInfo>(data().getDownloading());
    }

    /**
     * The finished downloads (a new list each call).
     */
    public List<VideoDownloadInfo> getDownloadedList() {
        return new ArrayList<VideoDownloadInfo>(data().getDownloaded());
    }

    /**
     * The list of the in-progress screen: the downloads not finished yet.
     */
    public List<VideoDownloadInfo> getDownloadList() {
        return getDownloadingList();
    }

    /**
     * The download receiving data now, or null.
     */
    public VideoDownloadInfo getCurrentDownload() {
        for (VideoDownloadInfo info : data().getDownloading()) {
            if (info.mState == VideoDownloadInfo.STATE_DOWNLOADING) {
                return info;
            }
        }
        return null;
    }

    public VideoDownloadInfo findByVideoId(String videoId) {
        return data().find(videoId);
    }

    /**
     * Adds a download of info.mVideoUrl to the list and starts it (see startDownload); false when
     * the same video in the same quality is in the list already.
     */
    public boolean addDownload(VideoDownloadInfo info, VideoDownloadCallback callback, boolean force) {
        if (data().find(info.mVideoId) != null) {
            return false;
        }
        if (TextUtils.isEmpty(info.mPath)) {
            info.mPath = AppConfig.VIDEO_DIR;
        }
        info.mState = VideoDownloadInfo.STATE_PAUSED;
        data().add(info);
        changed(info);
        startDownload(info, callback, force);
        return true;
    }

    /**
     * Queues info. Unless force is set, VideoDownloadManager's checks come first and a refusal
     * goes to callback (e.g. onNotWifi, whose go-ahead calls this again with force).
     */
    public void startDownload(VideoDownloadInfo info, VideoDownloadCallback callback, boolean force) {
        if (info == null || !data().contains(info) || info.mState == VideoDownloadInfo.STATE_FINISHED) {
            return;
        }
        if (!force && !VideoDownloadManager.getInstance().checkNetworkAndDownload(info, callback)) {
            return;
        }
        if (info.mState != VideoDownloadInfo.STATE_DOWNLOADING) {
            info.mState = VideoDownloadInfo.STATE_WAITING;
            data().updateDownloadInfo(info);
        }
        changed(info);
        schedule();
    }

    /**
     * Queues every download that is paused or failed, after the same checks as startDownload.
     */
    public void startAll(VideoDownloadCallback callback, boolean force) {
        if (!force && !VideoDownloadManager.getInstance().checkNetworkAndDownload(null, callback)) {
            return;
        }
        for (VideoDownloadInfo info : data().getDownloading()) {
            if (info.mState == VideoDownloadInfo.STATE_PAUSED || info.mState == VideoDownloadInfo.STATE_ERROR) {
                info.mState = VideoDownloadInfo.STATE_WAITING;
                data().updateDownloadInfo(info);
                changed(info);
            }
        }
        schedule();
    }

    public void pause(VideoDownloadInfo info) {
        if (info == null || !data().contains(info)) {
            return;
        }
        if (info.mState == VideoDownloadInfo.STATE_WAITING || info.mState == VideoDownloadInfo.STATE_DOWNLOADING) {
            info.mState = VideoDownloadInfo.STATE_PAUSED;
            data().updateDownloadInfo(info);
        }
        DownloadController.stop(info);
        changed(info);
    }

    /**
     * Pauses every waiting and running download.
     */
    public static void pauseAllDownloadingTask() {
        for (VideoDownloadInfo info : download.getDownloadingList()) {
            download.pause(info);
        }
    }

    public void updateState(VideoDownloadInfo info, int state) {
        info.mState = state;
        data().updateDownloadInfo(info);
        changed(info);
    }

    /**
     * Removes an unfinished download: stops it and deletes what was received.
     */
    public void deleteTask(VideoDownloadInfo info) {
        delete(info);
        schedule();
    }

    public void deleteDownloading(List<VideoDownloadInfo> infos) {
        for (VideoDownloadInfo info : new ArrayList<VideoDownloadInfo>(infos)) {
            delete(info);
        }
        schedule();
    }

    /**
     * Removes a finished download and its file.
     */
    public void deleteDownload(VideoDownloadInfo info) {
        delete(info);
    }

    private void delete(VideoDownloadInfo info) {
        if (info == null) {
            return;
        }
        DownloadController.stop(info);
        data().remove(info);
        if (!TextUtils.isEmpty(info.mPath) && !TextUtils.isEmpty(info.mVideoId)) {
            deleteFile(new File(info.mPath, info.mVideoId));
            deleteFile(new File(info.mPath, info.mVideoId + "_" + info.mQuality));
        }
        Context context = AppContextHolder.getContext();
        if (context != null) {
            notificationManager(context).cancel(notificationId(info));
            ReadStatusManager.removeStatus(context, VideoDownloadManagerFolderActivity.videoStatusPrefix + info.mVideoId);
        }
        changed(info);
    }

    private static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Starts the first waiting download when none runs and the network is up.
     */
    private void schedule() {
        if (getCurrentDownload() != null || !NetworkStatus.isConnected()) {
            return;
        }
        for (VideoDownloadInfo info : data().getDownloading()) {
            if (info.mState == VideoDownloadInfo.STATE_WAITING) {
                info.mState = VideoDownloadInfo.STATE_DOWNLOADING;
                data().updateDownloadInfo(info);
                changed(info);
                notifyProgress(info);
                DownloadController.start(info, this);
                return;
            }
        }
    }

    @Override
    public void onProgress(VideoDownloadInfo info) {
        if (!data().contains(info)) {
            return;
        }
        info.mProcess = DownloadProgress.calculateProgress(info.mDownloadSize, info.mTotalSize, info);
        data().updateDownloadInfo(info);
        notifyProgress(info);
        changed(info);
    }

    @Override
    public void onFinished(VideoDownloadInfo info) {
        if (!data().contains(info)) {
            return;
        }
        info.mState = VideoDownloadInfo.STATE_FINISHED;
        info.mProcess = DownloadProgress.calculateProgress(info.mDownloadSize, info.mTotalSize, info);
        info.mHasNotifyFlag = true;
        data().updateDownloadInfo(info);
        Context context = AppContextHolder.getContext();
        if (context != null) {
            ReadStatusManager.saveStatus(context, VideoDownloadManagerFolderActivity.videoStatusPrefix + info.mVideoId, 1);
        }
        notifyProgress(info);
        changed(info);
        schedule();
    }

    @Override
    public void onStopped(VideoDownloadInfo info) {
        if (!data().contains(info) || DownloadController.isRunning(info)) {
            return;
        }
        if (info.mState == VideoDownloadInfo.STATE_DOWNLOADING) {
            info.mState = VideoDownloadInfo.STATE_PAUSED;
        }
        info.mProcess = DownloadProgress.calculateProgress(info.mDownloadSize, info.mTotalSize, info);
        data().updateDownloadInfo(info);
        notifyProgress(info);
        changed(info);
        schedule();
    }

    @Override
    public void onFailed(VideoDownloadInfo info, Exception error) {
        if (!data().contains(info)) {
            return;
        }
        info.mState = VideoDownloadInfo.STATE_ERROR;
        data().updateDownloadInfo(info);
        notifyProgress(info);
        changed(info);
        schedule();
    }

    private static int notificationId(VideoDownloadInfo info) {
        return ("video_download:" + info.mVideoId).hashCode();
    }

    private static NotificationManager notificationManager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "视频离线",
                    NotificationManager.IMPORTANCE_LOW));
        }
        return manager;
    }

    /**
     * The notification of info: its name, the per cent received and a progress bar while it
     * downloads, the state otherwise. Tapping it opens the download list.
     */
    private void notifyProgress(VideoDownloadInfo info) {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return;
        }
        int percent = DownloadProgress.calculateProgress(info.mDownloadSize, info.mTotalSize, info);
        String text;
        boolean ongoing = false;
        switch (info.mState) {
            case VideoDownloadInfo.STATE_DOWNLOADING:
                text = "正在离线 " + percent + "%";
                ongoing = true;
                break;
            case VideoDownloadInfo.STATE_FINISHED:
                text = "离线完成";
                break;
            case VideoDownloadInfo.STATE_ERROR:
                text = "离线失败";
                break;
            default:
                text = "已暂停 " + percent + "%";
                break;
        }
        Class<?> page = info.mState == VideoDownloadInfo.STATE_FINISHED
                ? VideoDownloadManagerFolderActivity.class : GameManagerActivity.class;
        Intent intent = new Intent(context, page);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId(info), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(ongoing ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(info.mName)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setOngoing(ongoing)
                .setOnlyAlertOnce(true)
                .setAutoCancel(!ongoing);
        if (ongoing) {
            builder.setProgress(100, percent, info.mTotalSize <= 0);
        }
        notificationManager(context).notify(notificationId(info), builder.build());
    }
}
