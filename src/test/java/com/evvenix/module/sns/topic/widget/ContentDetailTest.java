/*
 * Runs the news page's video download from start to finish. The test finds the page's WebView,
 * takes the JavaScript interface registered as androidInterface, and calls its downloadVideo
 * action as the page's button would. It answers the mobile-data dialog and picks the first
 * quality. It then polls the download database row and the notification until the row is
 * downloading with progress strictly between 0 and 100, and polls again until the row is finished.
 * Last, it checks the stored file's size, name and final notification.
 */
package com.evvenix.module.sns.topic.widget;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvenix.component.data.VideoDownloadInfo;
import com.evvenix.component.download.db.DownloadDbManager;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.testing.Backend;
import com.evvenix.ui.JSCallHelper_new;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job V2: on a news page the user downloads its video in a chosen quality; the file arrives from
 * the server, its progress and state are kept in the download database and a notification shows
 * the progress.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDetailTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void chosenQualityDownloadsWithProgressKeptAndNotified() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        intent.putExtra("topic_id", "4");
        intent.putExtra("game", "lol");
        final FragmentActivity page = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        // A one-element array lets the anonymous Callable hand the WebView it found back to the
        // test.
        final WebView[] web = new WebView[1];
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                web[0] = find(page.getWindow().getDecorView(), WebView.class);
                // The view and its registered interface must both exist before the bridge is
                // taken.
                return web[0] != null && shadowOf(web[0]).getJavascriptInterface("androidInterface") != null;
            }
        });
        JSCallHelper_new bridge = (JSCallHelper_new) shadowOf(web[0]).getJavascriptInterface("androidInterface");

        // the page's download button; off Wi-Fi the app asks first, then offers the qualities
        assertEquals(0, bridge.callNative("downloadVideo", "{\"dataId\":\"4\"}"));
        // The pass lets the dialog fragment be shown before dialog() looks it up.
        Backend.pass(100);
        // The positive button accepts the mobile-data warning, after which the quality list dialog
        // is the one showing.
        dialog(page).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.pass(100);
        shadowOf(dialog(page)).clickOnItem(0);  // 超清, 高清, 标清

        // Choosing the first quality downloads files/video-4-shd, and that URL is the key for
        // looking up the database row.
        final String url = backend.url() + "files/video-4-shd";
        final NotificationManager notifications = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                VideoDownloadInfo row = DownloadDbManager.getInstance().getDownloadInfoByUrl(url);
                // No notification yet counts as progress 0, so the condition keeps waiting.
                Notification shown = shadowOf(notifications).getAllNotifications().isEmpty() ? null
                        : shadowOf(notifications).getAllNotifications().get(0);
                int progress = shown == null ? 0 : shown.extras.getInt(Notification.EXTRA_PROGRESS);
                // This poll catches the download midway, proving that progress is both stored and
                // notified before the end.
                return row != null && row.mState == VideoDownloadInfo.STATE_DOWNLOADING && row.mDownloadSize > 0
                        && progress > 0 && progress < 100;
            }
        });
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled separately, so the finished state is awaited only after the progress
                // check has passed.
                return DownloadDbManager.getInstance().getDownloadInfoByUrl(url).mState == VideoDownloadInfo.STATE_FINISHED;
            }
        });
        VideoDownloadInfo row = DownloadDbManager.getInstance().getDownloadInfoByUrl(url);
        // The video id joins the data id and the quality with an underscore, and the file is
        // stored under that id inside mPath.
        assertEquals("4_shd", row.mVideoId);
        assertEquals("IG vs FPX 集锦", row.mName);
        // Expects 48 × 1024 × 1024 / 64 = 786432 bytes; the zero delta demands an exact match.
        assertEquals(48.0 * 1024 * 1024 / 64, row.mTotalSize, 0);
        assertEquals(row.mTotalSize, row.mDownloadSize);
        assertEquals(row.mTotalSize, new File(row.mPath, row.mVideoId).length());
        // The first notification now carries the completion text.
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("离线完成", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Returns the first DialogFragment whose dialog is showing, and fails the test if there is
     * none.
     */
    private static AlertDialog dialog(FragmentActivity page) {
        for (android.support.v4.app.Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (AlertDialog) ((DialogFragment) fragment).getDialog();
            }
        }
        throw new AssertionError("no dialog shown");
    }

    /**
     * Depth-first search that returns the first view at or below view that is an instance of type,
     * or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
