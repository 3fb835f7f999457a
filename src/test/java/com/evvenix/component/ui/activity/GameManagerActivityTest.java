/*
 * Drives one offline download end to end through GameManagerActivity against a backend started
 * once for the class. The download is queued while offline, started with the start-all button on
 * Wi-Fi, paused by a tap on its row, and resumed on mobile data after a dialog is confirmed. Its
 * file is then compared byte for byte with the server's copy. Each step relies on the state the
 * one before it left, so the order matters. The network helper switches the shadow connection,
 * stored reads the database row by URL, and dialog finds the confirmation box the screen shows.
 */
package com.evvenix.component.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.evvenix.base.AppContext;
import com.evvenix.bean.VideoBean;
import com.evvenix.component.controler.DownLoadLogicCtrl;
import com.evvenix.component.data.VideoDownloadInfo;
import com.evvenix.component.download.db.DownloadDbManager;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the offline downloads rest on (V1, V2): a download chosen offline waits until it is
 * started; a paused download keeps what it received and continues from there; off Wi-Fi a start
 * waits for the user's go-ahead.
 */
@RunWith(RobolectricTestRunner.class)
public class GameManagerActivityTest {

    /**
     * One server for all tests in the class: it is started before the first test and stopped after
     * the last, so the download URLs built from it stay valid across the whole class.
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

    @Before
    public void noDownloadsYet() {
        // Registers the root path in the shadow file system with 1048576 blocks, of which 524288
        // are free and 524288 available, so any free-space query for "/" gets a nonzero answer.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // the download list lives in one database for the whole run
        DownLoadLogicCtrl.download.deleteDownloading(DownLoadLogicCtrl.download.getDownloadingList());
        // Finished downloads are deleted one at a time, since deleteDownload takes a single entry.
        for (VideoDownloadInfo info : DownLoadLogicCtrl.download.getDownloadedList()) {
            DownLoadLogicCtrl.download.deleteDownload(info);
        }
    }

    @Test
    public void queuedDownloadStartsPausesAndContinuesWhereItStopped() throws Exception {
        // with nothing in progress the screen closes at once
        assertTrue(Robolectric.buildActivity(GameManagerActivity.class).setup().get().isFinishing());

        // chosen while offline, the download waits
        network(null);
        // The title set here is the text the row assertions below look for.
        VideoBean video = new VideoBean();
        video.setId("7");
        video.setTitle("TI 十大精彩瞬间");
        // The URL is the database key that stored() looks up, so it is kept final for the polling
        // callbacks.
        final String url = backend.url() + "files/video-7-shd";
        // A throwaway activity is built only to act as the caller; the download itself is recorded
        // in the shared download database.
        AppContext.getInstance().getVideoModule().downloadVideo(
                Robolectric.buildActivity(android.app.Activity.class).setup().get(), video, url, "7_shd", "shd");
        // The screen is opened only after the download is queued, so its list already holds the
        // waiting row and it does not close on its own.
        final GameManagerActivity screen = Robolectric.buildActivity(GameManagerActivity.class).setup().get();
        final ListView rows = (ListView) screen.findViewById(R.id.listview);
        Backend.pass(100);
        // The row text is the title and the state label joined by a newline; the label checked
        // here is the waiting one.
        assertTrue(Backend.texts(rows).contains("TI 十大精彩瞬间\n等待中"));

        // back on Wi-Fi, start all
        network(ConnectivityManager.TYPE_WIFI);
        // Starts every queued download. With Wi-Fi active, no confirmation is asked for here.
        screen.findViewById(R.id.all_start).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes only once progress has moved past zero: the in-progress label must be
                // present and its 0% form absent, which shows bytes are actually arriving.
                return Backend.texts(rows).contains("正在离线") && !Backend.texts(rows).contains("正在离线 0%");
            }
        });

        // a tap pauses it: what arrived stays, in the file and the database
        rows.getChildAt(0).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three must hold together: the paused label in the list, the paused state in
                // the database, and a nonzero stored size. A pause before any byte arrives would
                // leave nothing to resume from.
                return Backend.texts(rows).contains("已暂停")
                        && stored(url).mState == VideoDownloadInfo.STATE_PAUSED && stored(url).mDownloadSize > 0;
            }
        });
        // Waits for a write that may still be in flight to land, so the file length and stored
        // size compared below are read at rest.
        Thread.sleep(300);
        Backend.pass(100);
        final VideoDownloadInfo paused = stored(url);
        // The partial file sits under the stored path, named by the stored video id.
        File file = new File(paused.mPath, paused.mVideoId);
        // The bytes on disk must match the size recorded in the database; a resume starts from
        // this figure.
        assertEquals(paused.mDownloadSize, file.length());
        // The pause must come before the end. Otherwise the resume below would have nothing left
        // to fetch and would prove nothing.
        assertTrue(paused.mDownloadSize < paused.mTotalSize);

        // another tap continues it, off Wi-Fi once the user agrees, from where it stopped
        network(ConnectivityManager.TYPE_MOBILE);
        // On mobile data this tap does not start the download at once; it raises a confirmation
        // dialog.
        rows.getChildAt(0).performClick();
        Backend.pass(100);
        // Still paused, because the start waits for the user's answer.
        assertTrue(Backend.texts(rows).contains("已暂停"));
        // The positive button is the user agreeing to download off Wi-Fi.
        dialog(screen).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                VideoDownloadInfo now = stored(url);
                // Checked on every poll, not just at the end. A restart from zero would briefly
                // drop the stored size below the paused size and fail here.
                assertTrue("never below the part kept", now.mDownloadSize >= paused.mDownloadSize);
                return now.mState == VideoDownloadInfo.STATE_FINISHED;
            }
        });
        // Compares the whole server response with the whole local file. This shows the resumed
        // part joined the kept part with no gap or overlap.
        assertTrue(Arrays.equals(read(new URL(url).openStream()), read(new FileInputStream(file))));
        Backend.pass(100);
        // Once the only download has finished nothing is in progress, so the screen closes as it
        // did at the start.
        assertTrue("nothing left in progress", screen.isFinishing());
    }

    /** Connects the device through a network of that type, or disconnects it (null). */
    private static void network(Integer type) {
        // The shadow of the system ConnectivityManager holds the active network that the app's
        // connectivity checks read.
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null type clears the active network, which reads as offline. Otherwise a connected,
        // available network of that type is installed, with subtype 0.
        shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static VideoDownloadInfo stored(String url) {
        // Looks up the download's row by its URL, the same key passed to downloadVideo.
        return DownloadDbManager.getInstance().getDownloadInfoByUrl(url);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 8192-byte chunks until read returns -1, then closes the stream; the result
        // holds every byte in order.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static AlertDialog dialog(GameManagerActivity page) {
        // A null fragment entry fails the instanceof check and is skipped.
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            // Only a dialog that is present and showing counts, so a dismissed dialog left in the
            // fragment manager is passed over.
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (AlertDialog) ((DialogFragment) fragment).getDialog();
            }
        }
        // Reached when no fragment holds a showing dialog, which fails the test at the step that
        // expected one.
        throw new AssertionError("no dialog shown");
    }
}
