/*
 * Receives why a download check failed; checkNetworkAndDownload calls at most one of these per
 * check.
 */
package com.evvenix.component.controler;

import com.evvenix.component.data.VideoDownloadInfo;

public interface VideoDownloadCallback {

	void onNoInfo();
	
	void onNotWifi(VideoDownloadInfo vInfo);
	
	void onStorageLimit(VideoDownloadInfo vInfo);
	
	void onNetworkDisconnected(VideoDownloadInfo vInfo);
}
