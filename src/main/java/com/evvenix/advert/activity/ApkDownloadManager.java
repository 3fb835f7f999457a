/*
 * Queues apk downloads with the system DownloadManager and opens the package installer when the
 * completion broadcast arrives. init must run first: it keeps the application context, gets the
 * download service and registers completeReceiver. download then records each enqueued id with its
 * url, and onDownloadComplete clears that record before it checks the status. Both entry points
 * are synchronized on the instance, so the three collections change together.
 */
package com.evvenix.advert.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.evvenix.support.component.util.ToastUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Downloads apk files (adverts and web pages offer apps) through the system download service and
 * opens the installer when a download finishes. A url already downloading is not queued again.
 */
public class ApkDownloadManager {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private Context context;
    private DownloadManager downloadManager;
    /**
     * downloadIds holds the ids enqueued here. downloadingUrls blocks queuing the same url again
     * until its completion arrives, and urlsById links each id to its url.
     */
    private final Set<Long> downloadIds = new HashSet<Long>();
    private final Set<String> downloadingUrls = new HashSet<String>();
    private final Map<Long, String> urlsById = new HashMap<Long, String>();

    private final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no id gives -1, which is never in downloadIds and is therefore
            // ignored.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            onDownloadComplete(id);
        }
    };

    public void init(Context context) {
        // Keeping the application context means the receiver registration and the later
        // startActivity do not hold on to an activity.
        this.context = context.getApplicationContext();
        this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= 33) {
            // the download service is another app: the receiver must accept its broadcast
            this.context.registerReceiver(completeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            this.context.registerReceiver(completeReceiver, filter);
        }
    }

    /**
     * Starts downloading the apk at url. name is the title shown in the download notification;
     * when empty, the file name of the url is used.
     */
    public synchronized void download(Activity activity, String url, String name) {
        // If init has not run, or the url is empty, nothing is queued.
        if (downloadManager == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (downloadingUrls.contains(url)) {
            ToastUtil.showToast(activity, "正在下载中");
            return;
        }
        Uri uri = Uri.parse(url);
        String fileName = uri.getLastPathSegment();
        if (TextUtils.isEmpty(fileName)) {
            fileName = "download.apk";
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(TextUtils.isEmpty(name) ? fileName : name);
        request.setMimeType(APK_MIME_TYPE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        long id = downloadManager.enqueue(request);
        downloadIds.add(id);
        urlsById.put(id, url);
        downloadingUrls.add(url);
        ToastUtil.showToast(activity, "开始下载");
    }

    private synchronized void onDownloadComplete(long id) {
        // Completions for ids not enqueued through this instance are ignored, and the remove also
        // stops a repeated broadcast from being handled twice.
        if (!downloadIds.remove(id)) {
            return;
        }
        // The url is released before the query, so a failed or removed download can be retried
        // even when the query below finds no row.
        downloadingUrls.remove(urlsById.remove(id));
        Uri fileUri = null;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String url = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                    downloadingUrls.remove(url);
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Only a successful download opens the installer; any other status just ends
                    // the record.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        fileUri = downloadManager.getUriForDownloadedFile(id);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        if (fileUri != null) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(fileUri, APK_MIME_TYPE);
            // NEW_TASK is required to start an activity from the application context, and the read
            // grant lets the installer open the content Uri.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(install);
            } catch (Exception e) {
                ToastUtil.showToast(context, "下载完成，无法打开安装程序");
            }
        }
    }
}
