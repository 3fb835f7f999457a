/*
 * Shows the download task list from DownLoadLogicCtrl.download and lets the user pause or start
 * all tasks, or switch to an edit mode to select and delete tasks. onCreate builds the views, then
 * creates the list adapter, then calls refreshData. refreshData registers the adapter's observer,
 * pulls the task list and hands it to the adapter, and onDestroy unregisters that observer. The
 * activity and adapter share downloadList; the check flag on each item is the edit-mode selection.
 * Download callbacks raise confirmation dialogs tagged with request codes, and
 * onPositiveButtonClicked uses those codes to restart a single task or all tasks.
 */
package com.evvenix.component.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.base.ThemeHelper;
import com.evvenix.bean.Params;
import com.evvenix.component.AppContextHolder;
import com.evvenix.component.controler.DownLoadLogicCtrl;
import com.evvenix.component.controler.VideoDownloadCallback;
import com.evvenix.component.data.VideoDownloadInfo;
import com.evvenix.component.ui.adapter.DownloadManageAdapter;
import com.evvenix.res.R;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.StorageUtils;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.lib.dialogs.DialogCallback;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameManagerActivity extends BaseActivity implements VideoDownloadCallback, DialogCallback {
    /**
     * Request codes tag the mobile-network confirmation dialogs, so onPositiveButtonClicked can
     * tell a single-task restart (100) from a start-all (101).
     */
    private static int REQUEST_CONFIRM_SINGLE = 100;
    private static int REQUEST_CONFIRM_ALL = 101;

    private ListView listView = null;

    private DownloadManageAdapter adapter = null;
    /**
     * The same list object is passed to the adapter through setData, and deleteCheckedItems edits
     * it in place, so both sides keep seeing one list.
     */
    List<VideoDownloadInfo> downloadList;

    /**
     * While true, the bottom bar (select all / delete) is shown and the top bar is hidden; the
     * back key leaves this mode before it can close the screen.
     */
    private boolean editMode;
    private View.OnClickListener clickListener;

    private TextView editButton;
    private TextView selectAllButton;
    private TextView deleteButton;

    private LinearLayout bottomLayout;

    private LinearLayout topLayout;

    private RelativeLayout emptyLayout;
    /**
     * Debounce window in milliseconds that shouldHandleClick applies to the pause-all and
     * start-all buttons.
     */
    private static int CLICK_INTERVAL_MS = 600;
    /**
     * Updated only when a click is accepted, so a burst of rejected taps does not extend the
     * window.
     */
    public long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_manager_download_list);
        AppContextHolder.init(this);
        hiddenAcitonBar();
        // Views must exist before refreshData runs, because updateEmptyView toggles topLayout and
        // emptyLayout.
        this.initViews();
        configureTitleBar();
        // initData creates the adapter; refreshData does nothing while the adapter is null, so
        // this call has to come first.
        this.initData();
        this.refreshData();
    }

    private void configureTitleBar() {
        // The centered title and back button appear only when USER_PATH contains "lol" or "dnf";
        // otherwise the default title stays, and clicking it closes the screen through
        // clickListener.
        if (AppConfig.USER_PATH != null && (AppConfig.USER_PATH.contains("lol") || AppConfig.USER_PATH.contains("dnf"))) {
            this.findViewById(R.id.middle_title).setVisibility(View.VISIBLE);
            this.findViewById(R.id.title).setVisibility(View.GONE);
            Button backButton = (Button) this.findViewById(R.id.back_btn);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    GameManagerActivity.this.finish();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    private void initViews() {
        // The shared listener is built before any view registers it; otherwise every
        // setOnClickListener below would receive null.
        this.initClickListeners();
        this.editButton = (TextView) this.findViewById(R.id.right_menu);
        this.selectAllButton = (TextView) this.findViewById(R.id.all_selected);
        this.deleteButton = (TextView) this.findViewById(R.id.select_delete);
        this.bottomLayout = (LinearLayout) this.findViewById(R.id.download_manager_bottom_ll);
        this.topLayout = (LinearLayout) this.findViewById(R.id.download_manager_top_ll);
        this.emptyLayout = (RelativeLayout) this.findViewById(R.id.download_manager_bgview);
        View downloadAllPause = findViewById(R.id.all_pause);
        View downloadAllStart = findViewById(R.id.all_start);
        TextView backButton = (TextView) this.findViewById(R.id.title);
        this.editButton.setOnClickListener(this.clickListener);
        this.selectAllButton.setOnClickListener(this.clickListener);
        this.deleteButton.setOnClickListener(this.clickListener);
        downloadAllPause.setOnClickListener(this.clickListener);
        downloadAllStart.setOnClickListener(this.clickListener);
        backButton.setOnClickListener(this.clickListener);
        if (ThemeHelper.isNightMode()) {
            downloadAllPause.setBackgroundResource(R.drawable.btn2_selector_night);
            downloadAllStart.setBackgroundResource(R.drawable.btn2_selector_night);
        }
    }

    private void initClickListeners() {
        this.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each return path calls onClickEventExit, so every enter call is paired with an
                // exit call.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (v.getId() == R.id.all_pause) {
                    // Example: a second tap 400 ms after an accepted tap is ignored, because 400
                    // <= 600.
                    if (!shouldHandleClick()) {
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    DownLoadLogicCtrl.pauseAllDownloadingTask();
                } else if (v.getId() == R.id.all_start) {
                    if (!shouldHandleClick()) {
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }

                    // Start-all requires a connection; without one, only a toast is shown.
                    if (NetworkUtil.isConnected(GameManagerActivity.this)) {
                        try {
                            // The space check runs only when tasks exist. If the check throws,
                            // startAll is still reached.
                            if (downloadList != null && downloadList.size() != 0) {
                                // at least 5 MB of free space is required
                                if (getFreeSpace() < 5242880L) {
                                    ToastUtil.show(GameManagerActivity.this, getResources().getString(R.string.error_code_no_space));
                                    NBSEventTraceEngine.onClickEventExit();
                                    return;
                                }
                            }
                        } catch (Exception ignored) {
                            // space check failed, start downloading anyway
                        }

                        // Passes false here; the confirmation path in onPositiveButtonClicked
                        // passes true instead.
                        DownLoadLogicCtrl.download.startAll(GameManagerActivity.this, false);
                    } else {
                        ToastUtil.show(GameManagerActivity.this, getResources().getString(R.string.NETWORK_NOT_CONNECTED));
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                } else if (v.getId() == R.id.right_menu) {
                    // Edit mode cannot be entered while the list is empty or null.
                    if (downloadList != null && downloadList.size() != 0) {
                        GameManagerActivity.this.toggleEditMode();
                    }
                } else if (v.getId() == R.id.all_selected) {
                    // Flips the whole selection: if every item is checked, all are cleared;
                    // otherwise all are checked. An empty list counts as all checked, so it is
                    // cleared.
                    boolean allchecked = GameManagerActivity.this.isAllChecked();
                    GameManagerActivity.this.setAllChecked(!allchecked);
                    GameManagerActivity.this.updateSelectionButtons();
                } else if (v.getId() == R.id.select_delete) {
                    // The dialog is asynchronous; deletion happens later in its callback, so this
                    // refresh only redraws the current state.
                    GameManagerActivity.this.showDeleteConfirmDialog();
                    adapter.notifyDataSetChanged();
                } else if (v.getId() == R.id.title) {
                    ActivityLauncher.finishActivity(GameManagerActivity.this);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
    }

    /**
     * Picks the first storage root that is a prefix of VIDEO_DIR. For example, with VIDEO_DIR
     * "/sdcard/app/video" and roots ["/mnt/ext", "/sdcard"], "/sdcard" is used. If VIDEO_DIR is
     * empty or no root matches, it falls back to the default storage path.
     */
    private long getFreeSpace() {
        String path = AppConfig.VIDEO_DIR;
        String dir = null;
        if (!TextUtils.isEmpty(path)) {
            ArrayList<String> paths = StorageUtils.getStoragePaths(this);
            if (paths != null) {
                Iterator<String> iterator = paths.iterator();

                while (iterator.hasNext()) {
                    String p = iterator.next();
                    // The first match wins, so the order returned by getStoragePaths decides ties
                    // between nested roots.
                    if (path.startsWith(p)) {
                        dir = p;
                        break;
                    }
                }
            }
        }

        if (dir == null) {
            dir = StorageUtils.getDefaultStoragePath(this);
            if (!TextUtils.isEmpty(dir)) {
                String fullPath = dir + StorageUtils.getAppDirName(this);
            }
        }

        return StorageUtils.getAvailableSpace(dir);
    }

    // returns false while clicks come faster than CLICK_INTERVAL_MS
    public boolean shouldHandleClick() {
        long now = System.currentTimeMillis();

        // Uses <=, so a tap exactly 600 ms after the last accepted one is still rejected.
        if (now - this.lastClickTime <= (long) CLICK_INTERVAL_MS) {
            return false;
        } else {
            this.lastClickTime = now;
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter and listeners so the list view stops holding references into this
        // activity.
        if (this.listView != null) {
            this.listView.setAdapter((DownloadManageAdapter) null);
            this.listView.setOnItemLongClickListener(null);
            this.listView.setOnScrollListener(null);
            this.listView = null;
        }

        if (this.adapter != null) {
            // Removes the observer that refreshData added. This must happen before the adapter is
            // nulled, because the observer is reached through it.
            DownLoadLogicCtrl.download.removeObserver(this.adapter.downloadObserver);
        }

        if (this.adapter != null) {
            this.adapter.release();
            this.adapter = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in edit mode only leaves edit mode and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.editMode) {
            this.toggleEditMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initData() {
        this.initListView();
    }

    public void onListsUpdated(List<VideoDownloadInfo> fids, List<VideoDownloadInfo> files) {
        if (fids != null && fids.size() > 0) {
            int fidsVector = fids.size();
        }

        if (files != null && files.size() > 0) {
            int filesVector = files.size();
        }
    }

    void initListView() {
        this.listView = (ListView) findViewById(R.id.listview);
        this.adapter = new DownloadManageAdapter(this, this);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (GameManagerActivity.this.adapter != null) {
                    // scrollIdle is true only in scroll state 0
                    // (AbsListView.OnScrollListener.SCROLL_STATE_IDLE) and false during touch
                    // scrolls and flings.
                    GameManagerActivity.this.adapter.scrollIdle = scrollState == 0;
                }

            }
        });
    }

    public void refreshData() {
        if (this.adapter != null) {
            DownLoadLogicCtrl.download.addObserver(this.adapter.downloadObserver);
            // The activity's list is the one returned here and is shared with the adapter from the
            // next line on.
            this.downloadList = DownLoadLogicCtrl.download.getDownloadList();
            this.adapter.setData(this.downloadList);
            this.adapter.notifyDataSetChanged();
            // Reconciles edit mode with the new data: the buttons are recounted if tasks remain,
            // and edit mode is left if the list became empty or null.
            if (this.editMode) {
                if (this.downloadList != null && this.downloadList.size() != 0) {
                    this.updateSelectionButtons();
                } else {
                    this.toggleEditMode();
                }
            }

            int vType = 1;
            this.updateEmptyView(vType);
            List mTemlList = DownLoadLogicCtrl.download.getDownloadList();
            // The screen closes only for a non-null empty list; a null list keeps it open, showing
            // the empty view.
            if (mTemlList != null && mTemlList.size() == 0) {
                this.finish();
            }

        }
    }

    /**
     * vType 0 shows the after-delete empty message and 1 shows the download-finished message; any
     * other value leaves emptyLayout visible but with no child. removeAllViews first keeps
     * repeated calls from stacking views.
     */
    private void updateEmptyView(int vType) {
        if (this.downloadList != null && this.downloadList.size() != 0) {
            this.topLayout.setVisibility(View.VISIBLE);
            this.emptyLayout.setVisibility(View.GONE);
        } else {
            this.emptyLayout.removeAllViews();
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.topLayout.setVisibility(View.GONE);
            View emptyView;
            LinearLayout.LayoutParams layoutParams;
            if (vType == 0) {
                emptyView = EmptyViewFactory.createEmptyView(this, R.drawable.video_download_over, this.getString(R.string.video_delete_empty), ThemeHelper.getColor(this, R.color.t_2));
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                emptyView.setLayoutParams(layoutParams);
                this.emptyLayout.addView(emptyView);
            } else if (vType == 1) {
                emptyView = EmptyViewFactory.createEmptyView(this, R.drawable.video_download_over, this.getString(R.string.video_download_over), ThemeHelper.getColor(this, R.color.t_2));
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                emptyView.setLayoutParams(layoutParams);
                this.emptyLayout.addView(emptyView);
            }

            this.hideLoadingDialog();

        }
    }

    private void hideLoadingDialog() {
        // this screen shows no loading dialog
    }

    private void showDeleteConfirmDialog() {
        // Only the positive button acts; cancel and neutral leave the selection unchanged.
        DialogCallback callback = new DialogCallback() {

            @Override
            public void onPositiveButtonClicked(int requestCode, Params obj) {
                GameManagerActivity.this.deleteCheckedItems();
            }

            @Override
            public void onNeutralButtonClicked(int requestCode, Params obj) {
            }

            @Override
            public void onNegativeButtonClicked(int requestCode, Params obj) {
            }
        };
        // No request code is set here; the callback attached to the dialog in the next lines
        // handles the answer directly.
        SimpleDialogFragment.DialogBuilder builder = SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setMessage(R.string.video_delete_mess).setNegativeButtonText(R.string.video_cancel_del).setPositiveButtonText(R.string.video_continue_del).setCancelable(true);
        SimpleDialogFragment dialog = builder.build();
        dialog.setDialogCallback(callback);
        builder.show(dialog);
    }

    /**
     * Unchecks every item both when entering and when leaving edit mode. The selection is left
     * untouched while downloadList is null.
     */
    private void toggleEditMode() {
        this.editMode = !this.editMode;
        if (this.editMode) {
            this.editButton.setText(R.string.edit_cancel);
            this.bottomLayout.setVisibility(View.VISIBLE);
            this.topLayout.setVisibility(View.GONE);
        } else {
            this.editButton.setText(R.string.download_edit);
            this.topLayout.setVisibility(View.VISIBLE);
            this.bottomLayout.setVisibility(View.GONE);
        }

        // Keeps the adapter's row layout in step with the activity's mode flag.
        this.adapter.setEditMode(this.editMode);
        if (this.downloadList != null) {
            this.setAllChecked(false);
            this.updateSelectionButtons();
        }
    }

    /**
     * Counts checked items to label the buttons. For example, with 3 items and 2 checked,
     * select-all shows all_sel, and delete is enabled with the delete_count text formatted with 2.
     * This method requires a non-null downloadList.
     */
    public void updateSelectionButtons() {
        int i = 0;
        Iterator<VideoDownloadInfo> iterator = this.downloadList.iterator();

        while (iterator.hasNext()) {
            VideoDownloadInfo item = iterator.next();
            if (item.getIsChecked()) {
                ++i;
            }
        }

        // With an empty list, i is 0 and equals size, so the label shows all_cancel while delete
        // is disabled.
        if (this.downloadList.size() == i) {
            this.selectAllButton.setText(R.string.all_cancel);
        } else {
            this.selectAllButton.setText(R.string.all_sel);
        }

        if (i == 0) {
            this.deleteButton.setEnabled(false);
            this.deleteButton.setText(R.string.all_del);
        } else {
            this.deleteButton.setEnabled(true);
            this.deleteButton.setText(String.format(this.getString(R.string.delete_count), new Object[]{Integer.valueOf(i)}));
        }

    }

    /**
     * Returns false at the first unchecked item; an empty list returns true.
     */
    private boolean isAllChecked() {
        boolean isAllChecked = false;

        for (int i = 0; i < this.downloadList.size(); ++i) {
            VideoDownloadInfo item = this.downloadList.get(i);
            if (!item.getIsChecked()) {
                return isAllChecked;
            }
        }

        isAllChecked = true;
        return isAllChecked;
    }

    private void setAllChecked(boolean bChecked) {
        for (int i = 0; i < this.downloadList.size(); ++i) {
            VideoDownloadInfo item = this.downloadList.get(i);
            item.setIsChecked(bChecked);
        }

        // Re-sending the same list and notifying is what makes the rows redraw their check boxes.
        this.adapter.setData(this.downloadList);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * index must be within downloadList. This method does not relabel the selection buttons;
     * updateSelectionButtons is public for that step.
     */
    public void toggleItemChecked(int index) {
        VideoDownloadInfo item = this.downloadList.get(index);
        item.setIsChecked(!item.getIsChecked());
        this.adapter.setData(this.downloadList);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Runs from the delete dialog while in edit mode. It first splits items into kept and checked
     * lists, marking each checked one with state 1. Then it rebuilds the shared list, deletes the
     * tasks, leaves edit mode and shows the after-delete empty view if nothing remains.
     */
    private void deleteCheckedItems() {
        List list = new ArrayList();
        List delete = new ArrayList();

        for (int i = 0; i < this.downloadList.size(); ++i) {
            VideoDownloadInfo item = this.downloadList.get(i);
            if (item.getIsChecked()) {
                DownLoadLogicCtrl.download.updateState(item, 1);
                delete.add(item);
            } else {
                list.add(item);
            }
        }

        // Clears and refills in place rather than reassigning, so the list object the adapter
        // holds stays the same.
        this.downloadList.clear();
        this.downloadList.addAll(list);
        this.adapter.setData(this.downloadList);
        Iterator iterator = delete.iterator();

        // Tasks are deleted only after the visible list no longer contains them.
        while (iterator.hasNext()) {
            VideoDownloadInfo item1 = (VideoDownloadInfo) iterator.next();
            DownLoadLogicCtrl.download.deleteTask(item1);
        }

        // Because editMode is true when this runs, toggling switches it off and clears any
        // remaining check flags.
        this.toggleEditMode();
        this.updateEmptyView(0);
    }

    @Override
    public void onNotWifi(VideoDownloadInfo item) {
        // The request code and the item wrapped in Params are what onPositiveButtonClicked reads
        // back to restart this one task.
        SimpleDialogFragment.createBuilder(this.getApplicationContext(), this.getSupportFragmentManager()).setTitle(R.string.dialog_tip_title).setMessage("您现在使用的是运营商网络，继续下载可能会产生超额的流量费").setPositiveButtonText(R.string.positive_button).setRequestCode(REQUEST_CONFIRM_SINGLE).setParams(new Params(item)).setNegativeButtonText(R.string.negative_button).show();
    }

    @Override
    public void onNoInfo() {
        // Same prompt for starting everything; it carries no Params because the positive branch
        // for REQUEST_CONFIRM_ALL needs none.
        SimpleDialogFragment.createBuilder(this.getApplicationContext(), this.getSupportFragmentManager()).setTitle(R.string.dialog_tip_title).setMessage("您现在使用的是运营商网络，继续下载可能会产生超额的流量费").setPositiveButtonText(R.string.positive_button).setRequestCode(REQUEST_CONFIRM_ALL).setNegativeButtonText(R.string.negative_button).show();
    }

    @Override
    public void onStorageLimit(VideoDownloadInfo item) {
        ToastUtil.show(this, "存储空间不足");
    }

    @Override
    public void onNetworkDisconnected(VideoDownloadInfo item) {
        ToastUtil.show(this, this.getString(R.string.NETWORK_NOT_CONNECTED));
    }

    @Override
    public void onPositiveButtonClicked(int requestCode, Params parms) {
        // Negative and neutral answers are ignored, so declining leaves the tasks as they were.
        if (REQUEST_CONFIRM_ALL == requestCode) {
            DownLoadLogicCtrl.download.startAll(this, true);
        } else if (REQUEST_CONFIRM_SINGLE == requestCode) {
            // parms.obj holds the VideoDownloadInfo wrapped in onNotWifi; the true argument
            // distinguishes this confirmed start from the unconfirmed false used by the start-all
            // button.
            DownLoadLogicCtrl.download.startDownload((VideoDownloadInfo) parms.obj, this, true);
        }

    }

    @Override
    public void onNegativeButtonClicked(int requestCode, Params parms) {
    }

    @Override
    public void onNeutralButtonClicked(int requestCode, Params parms) {
    }
}
