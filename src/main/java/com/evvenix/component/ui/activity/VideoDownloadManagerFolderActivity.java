/*
 * Lists downloaded videos and lets the user play, select and delete them. When downloads are in
 * progress, it adds a summary "folder" row at position 0. onResume rebuilds the list from
 * DownLoadLogicCtrl.download, registers the adapter's download listener and reloads the
 * read-status map, and onDestroy unregisters that listener. Edit mode is toggled from the right
 * menu, the back key or the home item. In edit mode, item clicks toggle checkboxes instead of
 * playing, and the bottom delete bar replaces the storage bar. Deletion goes through a confirm
 * dialog whose positive button calls deleteSelected, which removes the checked rows and leaves
 * edit mode.
 */
package com.evvenix.component.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.anzoplayer.VideoPlayerLocal;
import com.evvenix.base.ThemeHelper;
import com.evvenix.bean.Params;
import com.evvenix.cache.ReadStatusManager;
import com.evvenix.component.AppContextHolder;
import com.evvenix.component.controler.DownLoadLogicCtrl;
import com.evvenix.component.data.VideoDownloadInfo;
import com.evvenix.component.ui.adapter.DownloadManageAdapter;
import com.evvenix.component.ui.adapter.VideoDownloadFolderAdapter;
import com.evvenix.component.utils.PreferenceUtils;
import com.evvenix.AppConfig;
import com.evvenix.res.R;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.util.StorageUtils;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.support.lib.dialogs.DialogCallback;
import com.evvenix.ui.BaseActivity;
import com.evvenix.ui.BaseApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载管理列表
 */

public class VideoDownloadManagerFolderActivity extends BaseActivity {

	private ListView listView = null;
	private VideoDownloadFolderAdapter adapter = null;
	private TextView allSelectedView;
	private TextView deleteView;
	private TextView rightMenuView;
	private TextView storageSizeView;
	
	private RelativeLayout folderBgView;

	private LinearLayout bottomButtonLayout;
	private RelativeLayout storageLayout;
	/**
	 * True while the list shows checkboxes; it is changed only in toggleEditMode, which also
	 * updates the adapter, the bars and the selection.
	 */
	private boolean editMode;

	private View.OnClickListener clickListener;
	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * Rows handed to the adapter: the downloaded list, plus the folder row at index 0 when
	 * anything is downloading. List positions index straight into it.
	 */
	private List<VideoDownloadInfo> downloadInfos;

	/**
	 * Read-status entries keyed by videoStatusPrefix plus video id; loaded in onResume, so it is
	 * null until the first resume.
	 */
	HashMap<String, Integer> statusMap;
	
	/**
	 * Prefix for read-status keys; video id "12" gives the key "video_status_12".
	 */
	public static final String videoStatusPrefix = "video_status_";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_manager_folder_list);
		hiddenAcitonBar();
		ImageLoader.getInstance().init(BaseApplication.getImageLoaderConfiguration());
		AppContextHolder.init(this);

		// Must run before initViews, because initViews and initListView attach clickListener and
		// itemClickListener; in the other order they would attach null.
		initListeners();
		initViews();
		initBackButton();

	}
	
	private void initBackButton(){
		// The back button replaces the title only when USER_PATH is non-null and contains "lol" or
		// "dnf"; otherwise the layout is left as inflated.
		if (AppConfig.USER_PATH == null || (!AppConfig.USER_PATH.contains("lol") && !AppConfig.USER_PATH.contains("dnf"))) {
			return;
		}
		findViewById(R.id.middle_title).setVisibility(View.VISIBLE);
		findViewById(R.id.title).setVisibility(View.GONE);
		Button btn = (Button) findViewById(R.id.back_btn);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		allSelectedView = (TextView) findViewById(R.id.all_selected);
		deleteView = (TextView) findViewById(R.id.select_delete);
		rightMenuView = (TextView) findViewById(R.id.right_menu);
		bottomButtonLayout = (LinearLayout) findViewById(R.id.bottom_button_layout);
		
		folderBgView = (RelativeLayout) findViewById(R.id.download_folder_bgview);
		
		Button btn = (Button) findViewById(R.id.download_change_path);
		// Hidden only when USER_PATH is non-empty and lacks "lol"; a null or empty USER_PATH keeps
		// the change-path button visible.
		if(!TextUtils.isEmpty(AppConfig.USER_PATH) && !AppConfig.USER_PATH.contains("lol")){
			btn.setVisibility(View.GONE);
		}
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VideoDownloadManagerFolderActivity.this,
				        ChangeVideoDownloadPathActivity.class);
				startActivity(intent);
			}
		});
		storageSizeView = (TextView) findViewById(R.id.download_storage_size);
		storageLayout = (RelativeLayout) findViewById(R.id.download_storage_layout);
		TextView titleView = (TextView) findViewById(R.id.title);

		// All four views share one listener that dispatches on the view id.
		rightMenuView.setOnClickListener(clickListener);
		allSelectedView.setOnClickListener(clickListener);
		deleteView.setOnClickListener(clickListener);
		titleView.setOnClickListener(clickListener);

		initListView();
	}

	private void initListeners() {
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.all_selected) {
					// Works as a toggle: if every row is checked, all are unchecked, otherwise all
					// are checked.
					boolean isAllSelected = isAllChecked();
					setAllChecked(!isAllSelected);
					updateSelectionState();
				} else if (v.getId() == R.id.select_delete) {
					// This only shows the dialog; rows are deleted later from its callback, so
					// this refresh runs before any deletion.
					showDeleteConfirm();

					adapter.notifyDataSetChanged();
				} else if (v.getId() == R.id.right_menu) {
					// Edit mode is entered only when there are rows to select.
					if (downloadInfos != null && downloadInfos.size() != 0) {
						toggleEditMode();
					}
				} else if (v.getId() == R.id.title) {
					ActivityLauncher.finishActivity(VideoDownloadManagerFolderActivity.this);
				}
			}
		};

		itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (editMode) {
					toggleChecked(position);
					updateSelectionState();
				} else {
					// Position 0 flagged as a folder is the in-progress summary row, which opens
					// GameManagerActivity instead of a player.
					if (position == 0 && downloadInfos.get(position).isFolder()) {
						ActivityLauncher.startActivity(VideoDownloadManagerFolderActivity.this, GameManagerActivity.class);
						return;
					}
					// 播放视频
					openVideo(position);
				}
			}
			
			// Plays only if the local file exists, clearing the video's unread status first. For
			// example, with no mPath, VIDEO_DIR "/sdcard/v/", id "12", quality "hd" and a non-m3u8
			// download, the url is "/sdcard/v/12_hd/12"; an m3u8 download adds ".m3u8".
			private void openVideo(int position){
				VideoDownloadInfo videoInfo = downloadInfos.get(position);

				if(isVideoFileAvailable(videoInfo)){
					removeVideoStatus(videoInfo.getmVideoId());

					Bundle b = new Bundle();
					String url="";
					if(TextUtils.isEmpty(videoInfo.mPath)){
						url = AppConfig.VIDEO_DIR + videoInfo.mVideoId + "_" + videoInfo.mQuality;
					}else{
						url = videoInfo.mPath;
					}
					if (videoInfo.isM3u8Download()) {
						b.putString("url", url+"/" + videoInfo.mVideoId + ".m3u8");
						b.putString("video_type", "offline");
						b.putString("itemid", videoInfo.mVideoId);
						b.putString("title", videoInfo.mName);

					} else {
						b.putString("url", url+"/" +videoInfo.mVideoId);
						b.putString("video_type", "offline");
						b.putString("itemid", videoInfo.mVideoId);
						b.putString("title", videoInfo.mName);
					}

					ActivityLauncher.startActivity(VideoDownloadManagerFolderActivity.this,VideoPlayerLocal.class, b);
				}
			}
		};
	}
	/**
	 * 判断本地视频文件是否可以播放
	 * @param videoInfo 视频下载信息
	 */
	private boolean isVideoFileAvailable(VideoDownloadInfo videoInfo){
		// Null info yields false without a toast; a missing file shows a toast and yields false;
		// otherwise true.
		boolean is=false;
		if(videoInfo==null){
			is =false;
		}else{
			// With no stored path, the folder is VIDEO_DIR + id + "_" + quality, as openVideo plays
			// it. For example, "/sdcard/v/" with id "12" and quality "hd" checks
			// "/sdcard/v/12_hd/12.m3u8" for an m3u8 download.
			String folder;
			if(TextUtils.isEmpty(videoInfo.mPath)){
				folder = AppConfig.VIDEO_DIR + videoInfo.mVideoId + "_" + videoInfo.mQuality;
			}else{
				folder = videoInfo.mPath;
			}
			// For m3u8 downloads only the playlist file is checked, not the segments it lists.
			if(videoInfo.isM3u8Download()){
				String url = folder+"/"+videoInfo.mVideoId+".m3u8";
				File input =new File(url);
				if(input!=null&&!input.exists()){
					ToastUtil.show(this, "视频文件已被删除，请重新下载该视频");
					is = false;
				}else{
					is =true;
				}
			}else{
				String url = folder+"/" +videoInfo.mVideoId;
				File input =new File(url);
				if(input!=null&&!input.exists()){
					ToastUtil.show(this, "视频文件已被删除，请重新下载该视频");
					is = false;
				}else{
					is =true;
				}
			}
			
		}
		return is;
	}
	/**
	 * 生成文件
	 * @param path     文件目录
	 * @param fileName 文件名
	 * @param text     内容
	 */
	protected boolean writeTextFile(String path,String fileName,String text){
		// Creates the directory chain, clears any existing file, creates an empty file and writes
		// the text from offset 0. It returns true only when the write completed. Any exception
		// gives false, and errors on close are printed without changing the result.
		int writeResult=0;
    	boolean is=false;
    	RandomAccessFile rFile =null;
        try{
        	File   rfile=new File(path);
       	 rfile.mkdirs();
       	 
       	 File myFilePath = new File(path,fileName);
       	 
       	 if(myFilePath!=null){
       	 	// The old file is renamed to its path with the current millis appended, and that copy
       	 	// is deleted, so the file is recreated empty.
       	 	File download=new File(myFilePath.getAbsolutePath()+""+System.currentTimeMillis());
           	
       	 	myFilePath.renameTo(download);
       	 	download.delete();
       	 	myFilePath.createNewFile();
       	 	
       	 }
       	 
       	 
            rFile= new RandomAccessFile(myFilePath,"rw");
            rFile.seek(0);
            // getBytes uses the platform default charset.
            rFile.write(text.getBytes());
            writeResult = 1;
        }catch(Exception e){
        	 writeResult = 0;
        	 e.printStackTrace();
        }
        finally{
        	 try{
        		if(rFile!=null){
        			 rFile.close();
        		  }
        	 }catch(Exception e){
           	  e.printStackTrace();
            }
        }
        
        if(writeResult>0){
        	is=true;
        }else{
        	is=false;
        }
        return is;
    } 
	
	/**
	 * Picks the first storage root, in the order StorageUtils returns them, that VIDEO_DIR starts
	 * with. For example, "/storage/sd1/videos/" against roots "/storage/emulated/0" and
	 * "/storage/sd1" picks "/storage/sd1". With no match or an empty VIDEO_DIR, it falls back to
	 * the default root, resets VIDEO_DIR to that root plus the video suffix and saves it under
	 * DOWNLOAD_PATH_KEY.
	 */
	private void updateStorageSize() {
	    String path = AppConfig.VIDEO_DIR;
	    String basePath = null;
	    if (!TextUtils.isEmpty(path)) {
	        ArrayList<String> sotragePaths = StorageUtils.getStoragePaths(this);
	        if (sotragePaths != null) {
	            for (String p : sotragePaths) {
	                if (path.startsWith(p)) {
	                    basePath = p;
	                    break;
	                }
	            }
	        }
	    }
	    
	    if (basePath == null) {
	        basePath = StorageUtils.getDefaultStoragePath(VideoDownloadManagerFolderActivity.this);
	        if (!TextUtils.isEmpty(basePath)) {
	            String defaultPath = basePath + StorageUtils.getVideoDirSuffix(this);
	            AppConfig.VIDEO_DIR = defaultPath;
	            PreferenceUtils.getInstance(this).putString(AppConfig.DOWNLOAD_PATH_KEY, defaultPath);
	        }
	    }
		// Fills the format with the available size first and the total size second.
		String storageFormat = getResources().getString(R.string.download_storage_size);
		storageFormat = String.format(storageFormat, StorageUtils.getAvailableSize(this, basePath),
		        StorageUtils.getTotalSize(this, basePath));
		storageSizeView.setText(storageFormat);
	}
	
	/**
	 * Acts only when the key is present: it removes the status from storage and the local map,
	 * then refreshes the adapter. It needs statusMap, so it runs only after onResume.
	 */
	private void removeVideoStatus(String videoId){
		String key = videoStatusPrefix + videoId;
		if(statusMap.containsKey(key)){
			ReadStatusManager.removeStatus(this, key);
			statusMap.remove(key);
			adapter.setStatusMap(statusMap);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume, so returning from the player or the path screen shows current
		// download state.
		loadDownloadList();

		statusMap = ReadStatusManager.getStatusMap(this);
		adapter.setStatusMap(statusMap);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// In edit mode, home only leaves edit mode and returns false; otherwise the activity is
		// finished.
		switch (item.getItemId()) {
		case android.R.id.home: {
			if (editMode) {
				toggleEditMode();
				return false;
			} else {
				ActivityLauncher.finishActivity(this);
				return true;
			}
		}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in edit mode leaves edit mode and consumes the event instead of closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && editMode) {
			toggleEditMode();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the adapter and listeners from the list before the adapter is released.
		if (listView != null) {
			listView.setAdapter((DownloadManageAdapter) null);
			listView.setOnItemLongClickListener(null);
			listView.setOnScrollListener(null);
			listView = null;
		}
		if (adapter != null) {
			// loadDownloadList registers this listener on each load, so it is removed here before
			// the adapter is released.
			DownLoadLogicCtrl.download.removeDownloadListener(adapter.downloadListener);
		}
		if (adapter != null) {
			adapter.release();
			adapter = null;
		}
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.listview);
		adapter = new VideoDownloadFolderAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (adapter != null) {
					// scrollIdle is true only while the list is at rest.
					adapter.scrollIdle = scrollState == SCROLL_STATE_IDLE;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Builds the folder row from the active download's name and url when one is running. Otherwise
	 * it uses the "pause" string with the size, progress and url of the last entry in the
	 * downloading list.
	 */
	public void loadDownloadList() {
		if (adapter != null) {
			List<VideoDownloadInfo> inDownload = DownLoadLogicCtrl.download
					.getDownloadingList();
			downloadInfos = DownLoadLogicCtrl.download.getDownloadedList();
			if (inDownload.size() > 0) {
				VideoDownloadInfo folderDownloadInfo = new VideoDownloadInfo();

				VideoDownloadInfo currentInDownloadInfo = DownLoadLogicCtrl.download
						.getCurrentDownload();
				if (currentInDownloadInfo != null) {
					folderDownloadInfo.mName = currentInDownloadInfo.mName;
					folderDownloadInfo.mVideoUrl = currentInDownloadInfo.mVideoUrl;
				} else {
					folderDownloadInfo.mName = getString(R.string.pause);
					VideoDownloadInfo tmp = inDownload.get(inDownload.size()-1);// 取最后一个
					if(tmp!=null){
						folderDownloadInfo.mDownloadSize = tmp.mDownloadSize;
						folderDownloadInfo.mTotalSize = tmp.mTotalSize;
						folderDownloadInfo.mVideoUrl = tmp.mVideoUrl;
					}
				}

				folderDownloadInfo.setIsFolder(true);
				downloadInfos.add(0, folderDownloadInfo);
			}
			adapter.setData(downloadInfos);
			adapter.notifyDataSetChanged();

			// In edit mode, an empty list exits edit mode. If the all-select label reads "cancel
			// all", newly loaded rows are checked too, so the selection stays full; then the
			// counts refresh.
			if (editMode) {
				if (downloadInfos == null || downloadInfos.size() == 0) {
					toggleEditMode();
				} else {
					String txt = getResources().getString(R.string.all_cancel);
					if (allSelectedView != null && allSelectedView.getText().equals(txt)) {
						setAllChecked(true);
					}
					updateSelectionState();
				}
			}

			// Registered on each load so the adapter keeps getting progress updates from the
			// controller.
			DownLoadLogicCtrl.download.addDownloadListener(adapter.downloadListener);
			updateEmptyView();
		}
	}

	/**
	 * Every toggle clears all checks, so each edit session starts with nothing selected and the
	 * delete button disabled.
	 */
	private void toggleEditMode() {
		editMode = !editMode;
		if (editMode) {
			rightMenuView.setText(R.string.edit_cancel);
			bottomButtonLayout.setVisibility(View.VISIBLE);
			storageLayout.setVisibility(View.GONE);
		} else {
		    rightMenuView.setText(R.string.download_edit);
			bottomButtonLayout.setVisibility(View.GONE);
			storageLayout.setVisibility(View.VISIBLE);
		}
		adapter.setEditMode(editMode);
		setAllChecked(false);
		updateSelectionState();
	}

	private void setAllChecked(boolean isAllChecked) {
		// Includes the folder row, so "select all" also selects every in-progress download.
		for (int i = 0; i < downloadInfos.size(); i++) {
			VideoDownloadInfo downloadinfo = downloadInfos.get(i);
			downloadinfo.setIsChecked(isAllChecked);
		}

		adapter.setData(downloadInfos);
		adapter.notifyDataSetChanged();
	}

	/**
	 * A checked folder row counts as the number of in-progress downloads. For example, the folder
	 * with 3 downloading plus 2 checked videos gives 5 in the delete label.
	 */
	private void updateSelectionState() {
		int checkNum = 0;
		for (VideoDownloadInfo i : downloadInfos) {
			if (i.getIsChecked()) {
				if (i.isFolder()) {
					checkNum += DownLoadLogicCtrl.download.getDownloadingList().size();
				} else {
					checkNum++;
				}
			}
		}

		if (isAllChecked()) {
			allSelectedView.setText(R.string.all_cancel);
		} else {
			allSelectedView.setText(R.string.all_sel);
		}

		if (checkNum == 0) {
			deleteView.setEnabled(false);
			deleteView.setText(R.string.all_del);
		} else {
			deleteView.setEnabled(true);
			String delTxt = getString(R.string.delete_count);
			String txt = String.format(delTxt, checkNum);
			deleteView.setText(txt);
		}
	}

	/**
	 * An empty list counts as all checked, because the loop never runs.
	 */
	private boolean isAllChecked() {
		boolean isAllChecked = true;
		for (int i = 0; i < downloadInfos.size(); i++) {
			VideoDownloadInfo downloadinfo = downloadInfos.get(i);
			if (!downloadinfo.getIsChecked()) {
				isAllChecked = false;
				break;
			}
		}
		return isAllChecked;
	}

	private void toggleChecked(int position) {
		VideoDownloadInfo downloadinfo = downloadInfos.get(position);
		downloadinfo.setIsChecked(!downloadinfo.getIsChecked());

		adapter.setData(downloadInfos);
		adapter.notifyDataSetChanged();
	}

	/**
	 * A checked folder row at index 0 deletes every in-progress download in one call. Other
	 * checked rows are deleted one by one and their unread status removed. Unchecked rows become
	 * the new list.
	 */
	private void deleteSelected() {
		List<VideoDownloadInfo> unSelectedList = new ArrayList<VideoDownloadInfo>();
		for (int i = 0; i < downloadInfos.size(); i++) {
			VideoDownloadInfo downloadinfo = downloadInfos.get(i);
			if (downloadinfo.getIsChecked()) {
				if (i == 0 && downloadinfo.isFolder()) {
					// 批量删除
					ArrayList<VideoDownloadInfo> inDownloadAllList = (ArrayList<VideoDownloadInfo>) DownLoadLogicCtrl.download
							.getDownloadingList();
					if (inDownloadAllList == null || inDownloadAllList.isEmpty()) {
						continue;
					}
					DownLoadLogicCtrl.download.deleteDownloading(inDownloadAllList);

					continue;
				}

				DownLoadLogicCtrl.download.deleteDownload(downloadInfos.get(i));
				// downloadInfos is not modified inside the loop, so the indices stay valid while
				// the adapter refreshes.
				removeVideoStatus(downloadInfos.get(i).getmVideoId());
			} else {
				unSelectedList.add(downloadinfo);
			}
		}
		// Clears and refills the same list object, so the adapter's reference stays valid.
		downloadInfos.clear();
		downloadInfos.addAll(unSelectedList);
		adapter.setData(downloadInfos);
		// Leaves edit mode and clears the remaining checks after deletion.
		toggleEditMode();
		updateEmptyView();
	}

	private void updateEmptyView() {
	    // Also refreshes the storage figures, which change after a deletion or a path change.
	    updateStorageSize();
		if (downloadInfos == null || downloadInfos.size() == 0) {
			// Old contents are removed first, so repeated calls do not stack empty views.
			folderBgView.removeAllViews();
			folderBgView.setVisibility(View.VISIBLE);
			
			View emptyView = EmptyViewFactory.createEmptyView(VideoDownloadManagerFolderActivity.this, R.drawable.video_no_download,
					getString(R.string.video_download_empty), ThemeHelper.getThemeColor(VideoDownloadManagerFolderActivity.this,
							R.attr.t_2));
			folderBgView.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		            ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			folderBgView.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the positive button deletes; the neutral and negative buttons leave the selection and
	 * edit mode as they were.
	 */
	private void showDeleteConfirm() {
		final DialogCallback callBack = new DialogCallback() {
			@Override
			public void onPositiveButtonClicked(int requestId, Params params) {
				deleteSelected();
			}

			@Override
			public void onNeutralButtonClicked(int requestId, Params params) {
			}

			@Override
			public void onNegativeButtonClicked(int requestId, Params params) {
			}
		};

		SimpleDialogFragment.DialogBuilder builder = SimpleDialogFragment.createBuilder(VideoDownloadManagerFolderActivity.this, getSupportFragmentManager())
				.setMessage(R.string.video_delete_mess).setNegativeButtonText(R.string.video_cancel_del).setPositiveButtonText(R.string.video_continue_del).setCancelable(true);

		SimpleDialogFragment dialog = builder.build();
		dialog.setDialogCallback(callBack);
		builder.show(dialog);
	}
}
