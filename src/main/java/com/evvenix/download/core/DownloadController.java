/*
 * Runs queued downloads one after another on a single shared background thread. Each one is keyed
 * in the static tasks map by video id, so a second start for a video already queued or running is
 * ignored. The entry points synchronize on the class. A Task reads its volatile stopped flag
 * before it connects and before each buffer read, so a stop takes effect at the next check. A Task
 * ends by posting FINISHED, STOPPED or FAILED. Posting first removes it from the map through done,
 * then hands the call to the main thread, where the info's sizes are written before the listener
 * runs; progress takes the same route.
 */
package com.evvenix.download.core;

import android.os.Handler;
import android.os.Looper;

import com.evvenix.component.data.VideoDownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads video files over HTTP, one at a time, into info.mPath/info.mVideoId. A file that is
 * partly there continues where it stopped (an HTTP Range request); a server that answers the whole
 * file instead makes the download start again from the beginning. The listener hears of progress
 * (at most every PROGRESS_INTERVAL_MS), of the end and of a stop, always on the main thread, with
 * the sizes already written to the info.
 */
public class DownloadController {

    /**
     * Used for both the connect and the read timeout, so a stream that stalls without data fails
     * after 15 s.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * Throttles onProgress: however fast the 8 KB reads arrive, at most one progress post per 200
     * ms reaches the main thread.
     */
    private static final long PROGRESS_INTERVAL_MS = 200;

    public interface Listener {
        void onProgress(VideoDownloadInfo info);

        void onFinished(VideoDownloadInfo info);

        /** Stopped by stop() or stopAllDownloads(); the part received stays on disk. */
        void onStopped(VideoDownloadInfo info);

        void onFailed(VideoDownloadInfo info, Exception error);
    }

    /**
     * One thread serves every download, so tasks run strictly in the order start queued them.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by the class lock and holding at most one Task per video id, the latest started; a
     * stopped Task stays here until it posts its end.
     */
    private static final Map<String, Task> tasks = new HashMap<String, Task>();

    /**
     * Queues the download of info; a download of the same video that is queued or running already
     * is left as it is, unless it is being stopped.
     */
    public static synchronized void start(VideoDownloadInfo info, Listener listener) {
        // A Task that is stopped but still running gets replaced; the new Task takes the key, and
        // done later leaves the new one in place.
        Task running = tasks.get(info.mVideoId);
        if (running != null && !running.stopped) {
            return;
        }
        Task task = new Task(info, listener);
        tasks.put(info.mVideoId, task);
        executor.execute(task);
    }

    /**
     * Whether a download of info is queued or running and not being stopped.
     */
    public static synchronized boolean isRunning(VideoDownloadInfo info) {
        // A null info counts as not running.
        Task task = info == null ? null : tasks.get(info.mVideoId);
        return task != null && !task.stopped;
    }

    /**
     * Stops the download of info; its listener hears onStopped.
     */
    public static synchronized void stop(VideoDownloadInfo info) {
        Task task = info == null ? null : tasks.get(info.mVideoId);
        if (task != null) {
            // This only raises the flag; the Task notices it at its next check, posts STOPPED and
            // leaves the map through done. A Task still queued posts STOPPED as soon as the
            // executor reaches it.
            task.stopped = true;
        }
    }

    /**
     * Flags every task in the map, queued ones included; each reports onStopped when its turn on
     * the executor comes.
     */
    public static synchronized void stopAllDownloads() {
        for (Task task : tasks.values()) {
            task.stopped = true;
        }
    }

    /**
     * Removes the entry only if it is still this very Task, so a replacement started after a stop
     * is not dropped when the old Task ends.
     */
    private static synchronized void done(Task task) {
        if (tasks.get(task.info.mVideoId) == task) {
            tasks.remove(task.info.mVideoId);
        }
    }

    private static class Task implements Runnable {
        final VideoDownloadInfo info;
        final Listener listener;
        final String url;
        final File file;
        /**
         * Volatile because stop sets it under the class lock on the caller's thread while the
         * executor thread reads it without a lock.
         */
        volatile boolean stopped;

        Task(VideoDownloadInfo info, Listener listener) {
            this.info = info;
            this.listener = listener;
            this.url = info.mVideoUrl;
            // Partial data builds up in this file across runs, and its length becomes the resume
            // offset.
            this.file = new File(info.mPath, info.mVideoId);
        }

        @Override
        public void run() {
            long received = 0;
            long total = 0;
            try {
                // A task stopped while still queued reports STOPPED without opening a connection.
                if (stopped) {
                    post(received, total, STOPPED, null);
                    return;
                }
                file.getParentFile().mkdirs();
                // For example, 4000 bytes already on disk make received 4000 and the request
                // header Range: bytes=4000-.
                received = file.exists() ? file.length() : 0;
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // With no partial file no Range header is sent, so the server is expected to
                // answer 200.
                if (received > 0) {
                    connection.setRequestProperty("Range", "bytes=" + received + "-");
                }
                try {
                    int status = connection.getResponseCode();
                    // A 416 while a partial file exists is taken to mean nothing lies past its
                    // end, so the file is reported finished with its own length as the total.
                    if (status == 416 && received > 0) {
                        // nothing left to fetch: the file is whole
                        post(received, received, FINISHED, null);
                        return;
                    }
                    // For a 206 the total is the number after the slash in Content-Range; if that
                    // is missing or "*", it falls back to bytes held plus this response's length,
                    // e.g. 4000 + 6000 = 10000.
                    if (status == HttpURLConnection.HTTP_PARTIAL) {
                        total = totalOfRange(connection.getHeaderField("Content-Range"),
                                received + connection.getContentLength());
                    } else if (status == HttpURLConnection.HTTP_OK) {
                        // A 200 carries the whole file, so the offset returns to 0; the total is
                        // Content-Length, which is -1 when the server sends none.
                        received = 0;
                        total = connection.getContentLength();
                    } else {
                        throw new IOException("HTTP " + status + " for " + url);
                    }
                    RandomAccessFile out = new RandomAccessFile(file, "rw");
                    InputStream in = connection.getInputStream();
                    try {
                        // Truncating to the offset drops stale bytes past it (all of them after a
                        // 200) before writing starts there.
                        out.setLength(received);
                        out.seek(received);
                        byte[] buffer = new byte[8192];
                        long lastReport = 0;
                        int n;
                        // stopped is checked before each read, so a stop leaves the bytes written
                        // so far on disk for the next resume.
                        while (!stopped && (n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            received += n;
                            long now = System.currentTimeMillis();
                            // lastReport starts at 0, so the first chunk always reports; after
                            // that a chunk reports only once 200 ms have passed since the previous
                            // report.
                            if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                                lastReport = now;
                                post(received, total, PROGRESS, null);
                            }
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                } finally {
                    // Runs on every path out of the block, including the early 416 return.
                    connection.disconnect();
                }
                if (stopped) {
                    post(received, total, STOPPED, null);
                } else if (total > 0 && received < total) {
                    throw new IOException("connection closed at " + received + " of " + total);
                } else {
                    // Passing received as the total too makes the final sizes agree even when the
                    // length was unknown.
                    post(received, received, FINISHED, null);
                }
            } catch (Exception e) {
                // HTTP errors, an early end of the stream and any other exception all end the task
                // as FAILED, with the sizes reached so far.
                post(received, total, FAILED, e);
            }
        }

        private void post(final long received, final long total, final int what, final Exception error) {
            // Final states leave the map here on the download thread, before the main thread hears
            // of them, so by the time the listener runs isRunning is false and start can queue a
            // new task.
            if (what != PROGRESS) {
                done(this);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    info.mDownloadSize = received;
                    // A total of 0 or less (unknown length, or not yet known) keeps the info's
                    // previous total.
                    if (total > 0) {
                        info.mTotalSize = total;
                    }
                    // FAILED reaches the listener through the default branch.
                    switch (what) {
                        case PROGRESS:
                            listener.onProgress(info);
                            break;
                        case FINISHED:
                            listener.onFinished(info);
                            break;
                        case STOPPED:
                            listener.onStopped(info);
                            break;
                        default:
                            listener.onFailed(info, error);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Event codes passed to post; every value other than PROGRESS ends the task.
     */
    private static final int PROGRESS = 0;
    private static final int FINISHED = 1;
    private static final int STOPPED = 2;
    private static final int FAILED = 3;

    /**
     * The whole length from "bytes 100-999/1000"; fallback when the header names none.
     */
    private static long totalOfRange(String contentRange, long fallback) {
        if (contentRange != null) {
            int slash = contentRange.lastIndexOf('/');
            if (slash >= 0) {
                try {
                    return Long.parseLong(contentRange.substring(slash + 1).trim());
                } catch (NumberFormatException e) {
                    // "*": length unknown
                }
            }
        }
        return fallback;
    }
}
