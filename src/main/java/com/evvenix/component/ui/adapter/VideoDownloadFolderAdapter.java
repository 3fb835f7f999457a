/*
 * Feeds the offline video list for a Context that is usually VideoDownloadManagerFolderActivity.
 * The screen supplies the rows with setData and the "new" marks with setStatusMap. A row whose
 * isFolder is true stands for all unfinished downloads and is drawn from DownLoadLogicCtrl's
 * running download, while every other row is a downloaded video. downloadListener asks the
 * activity to reload when a download has just finished and is missing from the rows, and otherwise
 * redraws while scrolling is idle.
 */
package com.evvenix.component.ui.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.component.controler.DownLoadLogicCtrl;
import com.evvenix.component.data.VideoDownloadInfo;
import com.evvenix.component.ui.activity.VideoDownloadManagerFolderActivity;
import com.evvenix.res.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The offline video list: the downloaded videos, with a "new" mark on those not watched yet, and
 * on top, while anything downloads, the folder row of the downloads in progress showing the
 * running one. In edit mode each row shows its check box.
 */
public class VideoDownloadFolderAdapter extends BaseAdapter {

    private final Context context;
    private List<VideoDownloadInfo> data = new ArrayList<VideoDownloadInfo>();
    /**
     * Keys are videoStatusPrefix + mVideoId. Only whether a key is present matters; the values are
     * never read.
     */
    private HashMap<String, Integer> statusMap = new HashMap<String, Integer>();
    private boolean editMode;
    /** While false (the list is being flung) progress changes do not redraw the rows. */
    public boolean scrollIdle = true;

    /**
     * Progress redraws the folder row; a download that has just finished joins the videos, so the
     * screen reads the lists again.
     */
    public final DownLoadLogicCtrl.DownloadListener downloadListener = new DownLoadLogicCtrl.DownloadListener() {
        @Override
        public void onDownloadChanged(VideoDownloadInfo info) {
            // Three tests must all hold: the download is finished, it is not shown yet, and it is
            // in the freshly built downloaded list. Only then does a reload add it as a video row.
            boolean finishedNow = info.mState == VideoDownloadInfo.STATE_FINISHED && !data.contains(info)
                    && DownLoadLogicCtrl.download.getDownloadedList().contains(info);
            // Outside the folder activity, a finished download falls through to a plain redraw
            // when scrolling is idle.
            if (finishedNow && context instanceof VideoDownloadManagerFolderActivity) {
                ((VideoDownloadManagerFolderActivity) context).loadDownloadList();
            } else if (scrollIdle) {
                notifyDataSetChanged();
            }
        }
    };

    public VideoDownloadFolderAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<VideoDownloadInfo> data) {
        // The list is kept as passed in; null becomes an empty list.
        this.data = data == null ? new ArrayList<VideoDownloadInfo>() : data;
    }

    public void setStatusMap(HashMap<String, Integer> statusMap) {
        // A null map means no row shows the new mark.
        this.statusMap = statusMap == null ? new HashMap<String, Integer>() : statusMap;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void release() {
        data = new ArrayList<VideoDownloadInfo>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public VideoDownloadInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.download_folder_item, parent, false);
        VideoDownloadInfo info = data.get(position);
        CheckBox check = (CheckBox) view.findViewById(R.id.download_check);
        ImageView image = (ImageView) view.findViewById(R.id.download_image);
        TextView name = (TextView) view.findViewById(R.id.download_name);
        TextView detail = (TextView) view.findViewById(R.id.download_info);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.download_progress);
        TextView newMark = (TextView) view.findViewById(R.id.download_new);

        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        check.setChecked(info.getIsChecked());
        if (info.isFolder()) {
            // the running download's figures, live
            VideoDownloadInfo current = DownLoadLogicCtrl.download.getCurrentDownload();
            // With nothing running, the folder row falls back to its own stored figures and name.
            long done = current != null ? current.mDownloadSize : info.mDownloadSize;
            long total = current != null ? current.mTotalSize : info.mTotalSize;
            // Counts every unfinished download, whether waiting, running, paused or failed, not
            // only the running one.
            int count = DownLoadLogicCtrl.download.getDownloadingList().size();
            name.setText(context.getString(R.string.download_folder_name) + " · "
                    + (current != null ? current.mName : info.mName));
            detail.setText(context.getString(R.string.download_folder_count, count));
            progress.setVisibility(View.VISIBLE);
            // 50 MB of 200 MB gives 25; an unknown total gives 0.
            progress.setProgress(total > 0 ? (int) (done * 100 / total) : 0);
            // Cancelling any load still pending for a recycled view keeps a late video image from
            // replacing the folder icon.
            ImageLoader.getInstance().cancelDisplayTask(image);
            image.setImageResource(R.drawable.video_no_download);
            newMark.setVisibility(View.GONE);
        } else {
            name.setText(info.mName);
            // An unknown total shows the received size instead.
            detail.setText(Formatter.formatFileSize(context, info.mTotalSize > 0 ? info.mTotalSize : info.mDownloadSize));
            progress.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(info.mImageUrl, image, AppConfig.VIDEO_DEFAULT_OPTIONS);
            // The mark depends only on whether the key is present; the activity's status store
            // removes the key when a download is deleted.
            newMark.setVisibility(statusMap.containsKey(VideoDownloadManagerFolderActivity.videoStatusPrefix + info.mVideoId)
                    ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
