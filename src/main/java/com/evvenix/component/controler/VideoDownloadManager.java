/*
 * Process-wide singleton that decides whether a video download may start and reacts to storage and
 * connectivity broadcasts. canDownload checks connectivity first, then free space through
 * calStorageSize, then the Wi-Fi-only setting, and returns one LIMIT code. checkNetworkAndDownload
 * turns that code into a VideoDownloadCallback call. init registers a media-mount receiver and a
 * connectivity receiver, and destory unregisters them and clears the singleton. When the card is
 * ejected or the network drops, the receivers stop all downloads through DownloadController and
 * rewrite the mState of affected entries to 2.
 */
package com.evvenix.component.controler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;

import com.evvenix.component.AppContextHolder;
import com.evvenix.component.DownloadProgress;
import com.evvenix.component.data.VideoDownloadInfo;
import com.evvenix.download.core.DownloadController;
import com.evvenix.download.core.network.NetworkStatus;
import com.evvenix.resource.R;
import com.evvenix.support.component.util.ToastUtil;

import java.util.List;

public class VideoDownloadManager {

	private static final String TAG = "VideoDownloadManager";

	private Context mContext = null;

	/**
	 * volatile so that the double-checked lock in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile VideoDownloadManager mInstance = null;

	/**
	 * Set by init from the external storage state at that moment.
	 */
	private boolean mFirstSdCardMount = true;

	// 0标识可以下载
	public static final int LIMIT_CAN_DOWNLOAD = 0;

	// 1标识WIFI-Only情况下不能下载
	public static final int LIMIT_NOT_WIFI = 1;

	// 3标示未连接网络
	public static final int LIMIT_NETWORK_DISCONNECT = 3;

	// 6标识手机存储空间不足
	public static final int LIMIT_STORAGE_PHONE_LOW = 6;

	// 7标识SD卡空间不足
	public static final int LIMIT_STORAGE_SDCARD_LOW = 7;

	// 8标识SD卡不可用
	public static final int LIMIT_SDCARD_UNMOUNTED = 8;

	// 1001标识不可知
	public static final int LIMIT_UNKNOW = 1001;

	/**
	 * Static, so the flag is shared across instances; it keeps unregisterSdCardMountReceiver from
	 * unregistering twice.
	 */
	private static boolean mIsRegisterSdcardReceiver = false;

	private ConnectivityManager mConnectivityManager;

	/**
	 * Overwritten with the active network on each connectivity broadcast.
	 */
	private NetworkInfo netInfo;

	/**
	 * Only an eject acts here; a mount broadcast does nothing, and the other media actions in the
	 * filter fall through both branches.
	 */
	private final BroadcastReceiver MsdCardMountReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {

			} else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {

				// Stops every download, not only those stored on the ejected card.
				DownloadController.stopAllDownloads();

			}
		}
	};

	/**
	 * regiseterNetworkReceiver and the network receiver use this context, so it must be non-null
	 * before init runs.
	 */
	private VideoDownloadManager() {
		this.mContext = AppContextHolder.getContext();
	}

	/**
	 * Call after getInstance; destory undoes the two registrations made here.
	 */
	public void init() {
		// 加载下载数据
		loadDownLoadVideoInfo(null);

		// 处理SD卡状态
		mFirstSdCardMount = isSdcardMounted();
		registerSdCardMountReceiver();

		// 注册网络监听
		regiseterNetworkReceiver();
	}

	/**
	 * Locks on the TAG string constant, and checks again inside the lock so that only one instance
	 * is built.
	 */
	public static VideoDownloadManager getInstance() {
		if (null == mInstance) {
			synchronized (TAG) {
				if (null == mInstance) {
					mInstance = new VideoDownloadManager();
				}
			}
		}

		return mInstance;
	}

	/**
	 * After this, the next getInstance call builds a new instance, which needs init again to
	 * receive broadcasts.
	 */
	public void destory() {
		if (null != mInstance) {
			mInstance.unregisterSdCardMountReceiver();
			if (myNetReceiver != null) {
				mContext.unregisterReceiver(myNetReceiver);
			}
			mInstance.mContext = null;
			setInstance(null);
		}
	}

	/**
	 * 检查是否可以下载
	 * 
	 * @param info
	 * @param callback
	 * @return false标识未通过检查，true标识检查通过
	 */
	public boolean checkNetworkAndDownload(VideoDownloadInfo info, VideoDownloadCallback callback) {

		// With a null callback the method returns true whatever canDownload reports; only a
		// non-null callback can make the result false.
		boolean result = true;
		int limitType = this.canDownload(info);
		
		if (null != callback) {
			result = false;
			switch (limitType) {

			// All three storage codes report through onStorageLimit; for example, an unmounted
			// card (8) calls onStorageLimit(info) and returns false.
			case LIMIT_SDCARD_UNMOUNTED:
			case LIMIT_STORAGE_PHONE_LOW:
			case LIMIT_STORAGE_SDCARD_LOW:
				callback.onStorageLimit(info);
				break;

			case LIMIT_NETWORK_DISCONNECT:
				callback.onNetworkDisconnected(info);
				break;

			case LIMIT_NOT_WIFI:
				// A null info reaches here only through LIMIT_NOT_WIFI, because calStorageSize
				// passes null info as downloadable and the Wi-Fi-only check then blocks it.
				if (null == info) {
					callback.onNoInfo();
				} else {
					callback.onNotWifi(info);
				}
				break;

			case LIMIT_CAN_DOWNLOAD:
			// LIMIT_UNKNOW and any other unlisted code count as allowed.
			default:
				result = true;
				break;
			}
		}

		return result;

	}

	public void loadDownLoadVideoInfo(Handler handler) {
	}

	/**
	 * 检测网络状态与存储空间是否允许下载
	 * 
	 * @param info
	 *            需要下载的数据
	 * @return 依据LIMIT来判断具体情况，LIMIT_CAN_DOWNLOAD表示可以下载
	 */
	public int canDownload(VideoDownloadInfo info) {
		// Precedence is disconnected, then storage, then Wi-Fi-only. For example, mobile data with
		// Wi-Fi-only set and low phone space yields LIMIT_STORAGE_PHONE_LOW (6), not
		// LIMIT_NOT_WIFI.
		int limitType = 0;
		
		if (!NetworkStatus.isConnected()) { // 如果没有网络
			limitType = LIMIT_NETWORK_DISCONNECT;
		} else {

			// 计算存储空间大小
			limitType = calStorageSize(info);

			// 开始检测网络状态
			if (limitType == LIMIT_CAN_DOWNLOAD) {

				// Only mobile data under the Wi-Fi-only setting blocks; both other branches allow
				// the download.
				if (NetworkStatus.isMobileWithWifiOnly()) {

					limitType = LIMIT_NOT_WIFI;
				} else if (NetworkStatus.isWifiConnected()) {

					limitType = LIMIT_CAN_DOWNLOAD;
				} else {

					limitType = LIMIT_CAN_DOWNLOAD;
				}
			}
		}

		return limitType;
	}

	/**
	 * 计算存储空间是否正常
	 * 
	 * @param info
	 * @return
	 */
	public int calStorageSize(VideoDownloadInfo info) {
		// A null info skips all checks and returns LIMIT_CAN_DOWNLOAD.
		int limitType = LIMIT_CAN_DOWNLOAD;

		if (null != info) {
			// Space still needed is total minus downloaded; for example, total 500 with 200 done
			// needs 300.
			long neeSpace = info.getmTotalSize() - info.mDownloadSize;

			boolean bPhone = false;
			boolean bSdcard = false;

			// A path under the app's internal files directory counts as phone storage, and any
			// other non-empty path counts as SD card. A null or empty path sets neither flag, so
			// no space is checked.
			if (null != info.getPath() && info.getPath().length() > 0) {
				if (info.getPath().startsWith(AppContextHolder.getContext().getFilesDir().getPath())) {
					bPhone = true;
				} else {
					bSdcard = true;
				}
			}

			// 放在手机里面
			if (bPhone && (DownloadProgress.getPhoneAvailableSize() < neeSpace)) {
				limitType = LIMIT_STORAGE_PHONE_LOW;
			} else if (bSdcard) {
				// SDCARD不可用
				if (!isSdcardMounted()) {
					limitType = LIMIT_SDCARD_UNMOUNTED;
				} else {

					long lsdSpace = DownloadProgress.getSdcardAvailableSize();
					// Equal space is enough; only strictly less than neeSpace blocks.
					if (lsdSpace < neeSpace) {
						limitType = LIMIT_STORAGE_SDCARD_LOW;
					} else {
						limitType = LIMIT_CAN_DOWNLOAD;
					}
				}

			} else {
				limitType = LIMIT_CAN_DOWNLOAD;
			}
		}

		return limitType;
	}

	/**
	 * Media broadcasts carry a file URI, so without the "file" data scheme the filter would not
	 * match them.
	 */
	private void registerSdCardMountReceiver() {

		IntentFilter mountFilter = new IntentFilter();
		mountFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		mountFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		mountFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		mountFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		mountFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mountFilter.addDataScheme("file");
		if (AppContextHolder.getContext() != null) AppContextHolder.getContext().registerReceiver(MsdCardMountReceiver, mountFilter);
		// The flag is set even when no context was available to register with.
		mIsRegisterSdcardReceiver = true;
	}

	/**
	 * Handles connectivity changes by stopping downloads when there is no network, or when the
	 * device is on mobile data with Wi-Fi-only set.
	 */
	private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
				mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				netInfo = mConnectivityManager.getActiveNetworkInfo();

				// Fetched once before branching and reused by both stopping branches.
				List<VideoDownloadInfo> downloading = VideoDownloadInfoDataManager.getInstance().getDownloading();
				if (((netInfo == null) || !netInfo.isAvailable())) {
					// 当前无任何网络

					if (!NetworkStatus.isConnected()) {
						// 停止所有正在下载或等待下载的内容
						DownloadController.stopAllDownloads();

						
						if (downloading != null && downloading.size() > 0) {
							for (int i = 0; i < downloading.size(); i++) {
								VideoDownloadInfo vInfo = downloading.get(i);
								// Here only entries with mState 1 become 2; the Wi-Fi-only branch
								// below also rewrites mState 0.
								if (vInfo.mState == 1) {
									vInfo.mState = 2;
									VideoDownloadInfoDataManager.getInstance().updateDownloadInfo(vInfo);
								}
							}
						}

						// toast
						ToastUtil.showToast(mContext, mContext.getString(R.string.NETWORK_NOT_CONNECTED));
					}

				} else { // 网络畅通情况
					// On mobile data with Wi-Fi-only set, active and mState-0 entries are stopped
					// and saved as 2.
					if (NetworkStatus.isMobileWithWifiOnly()) {
						// 主动停止所有正在下载或等待下载的内容
						DownloadController.stopAllDownloads();
						if (downloading != null && downloading.size() > 0) {
							for (int i = 0; i < downloading.size(); i++) {
								VideoDownloadInfo vInfo = downloading.get(i);
								if (vInfo.mState == 1
										|| vInfo.mState == 0) {
									vInfo.mState = 2;
									VideoDownloadInfoDataManager.getInstance().updateDownloadInfo(vInfo);
								}
							}
						}
					} else if (NetworkStatus.isConnected()) {
						if (NetworkStatus.isWifiConnected()) {

						}
					}
				}
			}
		}
	};

	private void regiseterNetworkReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on mContext, which is the same context destory unregisters from.
		mContext.registerReceiver(myNetReceiver, mFilter);

	}

	private void unregisterSdCardMountReceiver() {

		// Runs once per registration; an exception from unregisterReceiver is printed and the flag
		// is still cleared.
		if (mIsRegisterSdcardReceiver) {

			try {
				AppContextHolder.getContext().unregisterReceiver(MsdCardMountReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}

			mIsRegisterSdcardReceiver = false;
		}
	}

	private boolean isSdcardMounted() {
		// Only MEDIA_MOUNTED counts; a read-only mount has a different state string and returns
		// false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

	}

	/**
	 * Static setter that destory uses to clear the singleton.
	 */
	private static void setInstance(VideoDownloadManager obj) {
		mInstance = obj;
	}
}
