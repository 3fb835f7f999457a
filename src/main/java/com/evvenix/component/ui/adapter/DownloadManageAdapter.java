/*
 * Lists the unfinished downloads for GameManagerActivity. The screen passes in the list with
 * setData, and the adapter keeps that list as it is rather than copying it. Each row is drawn from
 * the fields of a VideoDownloadInfo, and a tap goes to DownLoadLogicCtrl.download or, in edit
 * mode, back to the activity. downloadObserver reacts to download changes by asking the activity
 * to rebuild the list when the set of rows has changed, and otherwise by redrawing.
 */
package com.evvenix.component.ui.adapter;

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
import com.evvenix.component.controler.VideoDownloadCallback;
import com.evvenix.component.data.VideoDownloadInfo;
import com.evvenix.component.ui.activity.GameManagerActivity;
import com.evvenix.res.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads in progress. Tapping a row pauses a running or waiting download and continues a
 * paused or failed one (the checks of a start go to callback); in edit mode it checks the row.
 */
public class DownloadManageAdapter extends BaseAdapter {

    private final GameManagerActivity activity;
    private final VideoDownloadCallback callback;
    /**
     * Shared with the caller. getCount and getView read it directly, so a change the caller makes
     * shows at the next redraw.
     */
    private List<VideoDownloadInfo> data = new ArrayList<VideoDownloadInfo>();
    private boolean editMode;
    /** While false (the list is being flung) progress changes do not redraw the rows. */
    public boolean scrollIdle = true;

    /**
     * A finished or removed download leaves the list, so the screen reads it again; progress only
     * redraws the rows.
     */
    public final DownLoadLogicCtrl.DownloadListener downloadObserver = new DownLoadLogicCtrl.DownloadListener() {
        @Override
        public void onDownloadChanged(VideoDownloadInfo info) {
            // getDownloadList builds a fresh list from the data manager on every call. If the two
            // answers differ, the rows are out of date. For example, a download that just finished
            // is still in data but no longer in the list, so true != false and the activity
            // reloads.
            boolean inList = DownLoadLogicCtrl.download.getDownloadList().contains(info);
            if (data.contains(info) != inList) {
                activity.refreshData();
            } else if (scrollIdle) {
                // While the list is flung, the redraw is skipped. The next change that arrives
                // after scrolling stops redraws the figures.
                notifyDataSetChanged();
            }
        }
    };

    public DownloadManageAdapter(GameManagerActivity activity, VideoDownloadCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setData(List<VideoDownloadInfo> data) {
        // A null list becomes an empty one, so getCount never has to check for null.
        this.data = data == null ? new ArrayList<VideoDownloadInfo>() : data;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Redraws at once so every visible row shows or hides its check box.
        notifyDataSetChanged();
    }

    public void release() {
        // No redraw happens here; the next layout sees a count of 0.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused. Its views are looked up again on every bind, and every field
        // below is set anew so nothing from the row's last item remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.download_manage_item, parent, false);
        final VideoDownloadInfo info = data.get(position);
        CheckBox check = (CheckBox) view.findViewById(R.id.download_check);
        ImageView image = (ImageView) view.findViewById(R.id.download_image);
        TextView name = (TextView) view.findViewById(R.id.download_name);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.download_progress);
        TextView state = (TextView) view.findViewById(R.id.download_state);
        TextView size = (TextView) view.findViewById(R.id.download_size);

        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        check.setChecked(info.getIsChecked());
        name.setText(info.mName);
        ImageLoader.getInstance().displayImage(info.mImageUrl, image, AppConfig.VIDEO_DEFAULT_OPTIONS);
        // Worked out here and not through calculateProgress: 30 MB of 120 MB gives 3000/120 = 25.
        // An unknown total gives 0.
        int percent = info.mTotalSize > 0 ? (int) (info.mDownloadSize * 100 / info.mTotalSize) : 0;
        progress.setProgress(percent);
        switch (info.mState) {
            case VideoDownloadInfo.STATE_WAITING:
                state.setText(R.string.download_state_waiting);
                break;
            case VideoDownloadInfo.STATE_DOWNLOADING:
                state.setText(activity.getString(R.string.download_state_downloading, percent));
                break;
            case VideoDownloadInfo.STATE_ERROR:
                state.setText(R.string.download_state_error);
                break;
            case VideoDownloadInfo.STATE_FINISHED:
                state.setText(R.string.download_state_finished);
                break;
            // STATE_PAUSED and any other value show the paused label.
            default:
                state.setText(R.string.download_state_paused);
                break;
        }
        // An unknown total prints "--", as in "12 MB/--".
        size.setText(Formatter.formatFileSize(activity, info.mDownloadSize) + "/"
                + (info.mTotalSize > 0 ? Formatter.formatFileSize(activity, info.mTotalSize) : "--"));
        // A new listener on each bind captures this bind's position and info, so a recycled row
        // acts on the item it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    activity.toggleItemChecked(position);
                    activity.updateSelectionButtons();
                } else if (info.mState == VideoDownloadInfo.STATE_WAITING
                        || info.mState == VideoDownloadInfo.STATE_DOWNLOADING) {
                    // Waiting or running downloads pause. Every other state goes to startDownload
                    // without force, which does nothing for a finished download and sends a
                    // refused network check to callback.
                    DownLoadLogicCtrl.download.pause(info);
                } else {
                    DownLoadLogicCtrl.download.startDownload(info, callback, false);
                }
            }
        });
        return view;
    }
}
