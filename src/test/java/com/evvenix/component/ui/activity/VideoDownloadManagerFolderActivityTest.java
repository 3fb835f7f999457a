/*
 * Exercises VideoDownloadManagerFolderActivity against a backend started once for the class. The
 * test starts from an empty list, queues two downloads, and watches the list show an in-progress
 * folder row until both videos appear as finished rows. It then plays one video from its local
 * file and deletes it in edit mode. The download helper builds each URL and key from the video id
 * and quality. The dialog helper finds the delete confirmation. The steps run in order, each using
 * the list state the previous one left.
 */
package com.evvenix.component.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.evvenix.anzoplayer.VideoPlayerLocal;
import com.evvenix.anzoplayer.widget.IjkVideoView;
import com.evvenix.base.AppContext;
import com.evvenix.bean.VideoBean;
import com.evvenix.component.controler.DownLoadLogicCtrl;
import com.evvenix.component.data.VideoDownloadInfo;
import com.evvenix.res.R;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job V1: the offline video list shows the downloads in progress as a folder and the downloaded
 * videos; a downloaded video plays from its file, and edit mode deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadManagerFolderActivityTest {

    /**
     * Started before the first test and stopped after the last; the helper builds every download
     * URL from its address.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Empties both the in-progress and the finished lists, so the first assertion can expect the
     * empty-list message.
     */
    @Before
    public void noDownloadsYet() {
        // the download list lives in one database for the whole run
        DownLoadLogicCtrl.download.deleteDownloading(DownLoadLogicCtrl.download.getDownloadingList());
        for (VideoDownloadInfo info : DownLoadLogicCtrl.download.getDownloadedList()) {
            DownLoadLogicCtrl.download.deleteDownload(info);
        }
    }

    @Test
    public void listShowsFolderAndVideosPlaysOneAndDeletesIt() throws Exception {
        ActivityController<VideoDownloadManagerFolderActivity> screen =
                Robolectric.buildActivity(VideoDownloadManagerFolderActivity.class).setup();
        final VideoDownloadManagerFolderActivity list = screen.get();
        // The whole window is searched, not just the list, because the empty message is shown on
        // its own.
        assertTrue(Backend.texts(list.getWindow().getDecorView()).contains("还没有离线视频"));

        // Queued in this order; the wait below looks for the second one named in the in-progress
        // folder row.
        download("12", "五杀合集", "sd");
        download("7", "TI 十大精彩瞬间", "shd");
        final ListView rows = (ListView) list.findViewById(R.id.listview);
        // Passes at a moment when the folder row names the second video as in progress and the
        // first video's title appears somewhere in the list.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String shown = Backend.texts(rows);
                return shown.contains("正在离线 · TI 十大精彩瞬间") && shown.contains("五杀合集");
            }
        });
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both finished: the folder row is gone and two child views remain. getChildCount
                // counts the row views that are present, not the adapter's entries.
                return !Backend.texts(rows).contains("正在离线") && rows.getChildCount() == 2;
            }
        });
        // back on the list, the videos not watched yet are marked
        screen.pause().resume();
        // Lets the list refresh after the resume before its rows are read.
        Backend.pass(100);
        // A finished row shows its title, its size and the not-watched marker, each on its own
        // line.
        assertTrue(Backend.texts(rows).contains("五杀合集\n205 kB\n新"));

        // tapping a video plays its file; it is no longer new
        int row = Backend.texts(rows.getChildAt(0)).contains("五杀合集") ? 0 : 1;
        // Row index picked above, because the list order is not fixed by the download order.
        shadowOf(rows).performItemClick(row);
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoPlayerLocal.class.getName(), play.getComponent().getClassName());
        // The player gets a local file path in the "url" extra, not the server URL.
        File file = new File(play.getStringExtra("url"));
        // The sd file is 12.5 × 1024 × 1024 / 64 = 204800 bytes; counted in thousands of bytes
        // that is 204.8, shown as "205 kB" in the row.
        assertEquals(12.5 * 1024 * 1024 / 64, file.length(), 0);
        Backend.pass(100);
        // The tap alone clears the marker, before the player has even started.
        assertFalse(Backend.texts(rows).contains("五杀合集\n205 kB\n新"));
        // Every data source the shadow media player opens reports a duration of 60000 ms and no
        // preparation delay, so the player can prepare the local file at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        // Built with the intent the list sent, so it opens the same file.
        VideoPlayerLocal player = Robolectric.buildActivity(VideoPlayerLocal.class, play).setup().get();
        Backend.pass(100);
        assertTrue(((IjkVideoView) player.findViewById(R.id.video_view)).isPlaying());

        // edit mode: check the video and delete it
        list.findViewById(R.id.right_menu).performClick();
        // In edit mode a row tap checks the row instead of playing it.
        shadowOf(rows).performItemClick(row);
        list.findViewById(R.id.select_delete).performClick();
        Backend.pass(100);
        // Deletion happens only after the confirmation dialog's positive button is pressed.
        dialog(list).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.pass(100);
        // The other video remains, so the adapter holds exactly one entry.
        assertEquals(1, rows.getAdapter().getCount());
        assertFalse(Backend.texts(rows).contains("五杀合集"));
        // The delete removes the file from disk as well as the row.
        assertFalse(file.exists());
        // The database agrees with the list: one finished download left.
        assertEquals(1, DownLoadLogicCtrl.download.getDownloadedList().size());
    }

    /**
     * Builds the URL as backend + "files/video-<id>-<quality>" and the key as "<id>_<quality>";
     * for example "12" with "sd" gives ".../files/video-12-sd" and "12_sd".
     */
    private static void download(String id, String title, String quality) {
        VideoBean video = new VideoBean();
        video.setId(id);
        video.setTitle(title);
        AppContext.getInstance().getVideoModule().downloadVideo(
                Robolectric.buildActivity(android.app.Activity.class).setup().get(), video,
                backend.url() + "files/video-" + id + "-" + quality, id + "_" + quality, quality);
    }

    private static AlertDialog dialog(VideoDownloadManagerFolderActivity page) {
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment dialog that is present and showing; null entries fail the
            // instanceof check.
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (AlertDialog) ((DialogFragment) fragment).getDialog();
            }
        }
        // Fails the test when no showing dialog is found.
        throw new AssertionError("no dialog shown");
    }
}
