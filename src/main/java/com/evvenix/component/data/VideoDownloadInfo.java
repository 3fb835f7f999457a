package com.evvenix.component.data;

import java.io.Serializable;

/**
 * One video download: a row of DOWNLOAD_FILES (DownloadInfoDao) plus the list state of the
 * download screens (folder row, checked in edit mode). The file lies at mPath/mVideoId, where
 * mVideoId is the video id with its quality ("12_hd"); an m3u8 download keeps its pieces in a
 * folder and its playlist at mPath/mVideoId.m3u8.
 */
public class VideoDownloadInfo implements Serializable {

    /** Queued, starts when the download before it ends. */
    public static final int STATE_WAITING = 0;
    /** Receiving data. */
    public static final int STATE_DOWNLOADING = 1;
    /** Stopped by the user or by the network; continues where it stopped. */
    public static final int STATE_PAUSED = 2;
    /** The whole file is there. */
    public static final int STATE_FINISHED = 3;
    /** The last attempt failed (server or storage); can be started again. */
    public static final int STATE_ERROR = 4;

    /** mFlag of a download that is one file. */
    public static final int TYPE_FILE = 0;
    /** mFlag of an m3u8 download (playlist plus pieces). */
    public static final int TYPE_M3U8 = 1;

    public String mId;
    public String mName;
    /** The address the file is downloaded from. */
    public String mVideoUrl;
    public String mImageUrl;
    /** Bytes of the whole file; 0 while unknown. */
    public long mTotalSize;
    public long mDownloadSize;
    public int mFlag = TYPE_FILE;
    public int mState = STATE_WAITING;
    public String mVideoId;
    /** The directory the file is saved in. */
    public String mPath;
    public String mM3u8FileStr;
    /** sd, hd or shd. */
    public String mQuality;
    /** The page the video comes from. */
    public String mSourceUrl;
    public String mParseType;
    public int currentDownloadM3u8Index;
    public int downloadM3u8FileCount;
    /** Per cent done, see DownloadProgress.calculateProgress. */
    public int mProcess;
    /** Whether the finished download has been announced in a notification. */
    public boolean mHasNotifyFlag;

    private boolean mIsFolder;
    private boolean mIsChecked;

    public int getState() {
        return mState;
    }

    public long getmTotalSize() {
        return mTotalSize;
    }

    public String getPath() {
        return mPath;
    }

    public String getmVideoId() {
        return mVideoId;
    }

    public boolean isM3u8Download() {
        return mFlag == TYPE_M3U8;
    }

    /**
     * The row of the download list that stands for all unfinished downloads.
     */
    public boolean isFolder() {
        return mIsFolder;
    }

    public void setIsFolder(boolean isFolder) {
        mIsFolder = isFolder;
    }

    public boolean getIsChecked() {
        return mIsChecked;
    }

    public void setIsChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }
}
