/*
 * Gives the phone two mounted volumes, a primary one and a removable card, then opens the path
 * screen from the download folder screen and picks the card through its confirmation dialog. It
 * checks that AppConfig.VIDEO_DIR and the saved preference both name the card's app video
 * directory. A download started through the video module must then land there and not on the
 * phone's storage.
 */
package com.evvenix.component.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.evvenix.AppConfig;
import com.evvenix.base.AppContext;
import com.evvenix.bean.VideoBean;
import com.evvenix.component.download.db.DownloadDbManager;
import com.evvenix.resource.R;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The storage path rule of the offline videos (V1): the storage chosen on the path screen takes
 * the new downloads, and the choice is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeVideoDownloadPathActivityTest {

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
    public void chosenStorageTakesNewDownloadsAndIsKept() throws Exception {
        // the phone's storage and an SD card
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File phone = Environment.getExternalStorageDirectory();
        // The card is a sibling directory, named sdcard1, under the parent of the phone's external
        // storage directory, so both paths are real on disk.
        File card = new File(phone.getParentFile(), "sdcard1");
        card.mkdirs();
        Context app = RuntimeEnvironment.getApplication();
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        // The phone volume is primary; the card is registered as non-primary and removable.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("phone", phone, "内部存储",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("card", card, "SD卡",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true).build());

        // The path screen is opened through the folder screen's change-path button, so it gets the
        // intent that screen really sends.
        VideoDownloadManagerFolderActivity list = Robolectric.buildActivity(VideoDownloadManagerFolderActivity.class).setup().get();
        list.findViewById(R.id.download_change_path).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        ChangeVideoDownloadPathActivity screen = Robolectric.buildActivity(ChangeVideoDownloadPathActivity.class, open).setup().get();
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.content);
        // There is one row per registered volume, which gives two here.
        assertEquals(2, rows.getChildCount());
        // The primary volume comes first and is the one marked as recommended.
        assertTrue(Backend.texts(rows.getChildAt(0)).startsWith("存储路径1\n(推荐)"));
        assertTrue(Backend.texts(rows.getChildAt(1)).startsWith("存储路径2\n"));

        // the row in use asks nothing; the other one asks, then takes over
        rows.getChildAt(0).performClick();
        Backend.pass(100);
        // Tapping the row already in use adds no fragment, so no confirmation dialog is shown.
        assertTrue(screen.getSupportFragmentManager().getFragments().isEmpty());
        rows.getChildAt(1).performClick();
        Backend.pass(100);
        // The confirmation is a DialogFragment, found by dialog(); its positive button applies the
        // choice.
        dialog(screen).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.pass(100);
        assertEquals("设置成功,新离线视频使用新路径", ShadowToast.getTextOfLatestToast());
        // The chosen directory is the card path plus /Android/data/<package>/files/Video/, with a
        // trailing slash that both asserts below compare exactly.
        String chosen = card.getPath() + "/Android/data/" + app.getPackageName() + "/files/Video/";
        assertEquals(chosen, AppConfig.VIDEO_DIR);
        // The same path is also stored in the download_settings preferences, so the choice
        // outlives this screen.
        assertEquals(chosen, app.getSharedPreferences("download_settings", Context.MODE_PRIVATE)
                .getString(AppConfig.DOWNLOAD_PATH_KEY, null));

        // a new download goes to the card
        VideoBean video = new VideoBean();
        video.setId("12");
        video.setTitle("五杀合集");
        final String url = backend.url() + "files/video-12-hd";
        // The last argument and the save name "12_hd" are passed straight through; the file checks
        // below look for that name.
        AppContext.getInstance().getVideoModule().downloadVideo(screen, video, url, "12_hd", "hd");
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The file checks run only after the download record for this url reaches state 3.
                return DownloadDbManager.getInstance().getDownloadInfoByUrl(url).mState == 3;
            }
        });
        assertTrue(new File(chosen, "12_hd").isFile());
        // The same file name must not exist under the phone's app video directory.
        assertFalse(new File(phone.getPath() + "/Android/data/" + app.getPackageName() + "/files/Video/", "12_hd").exists());
    }

    /**
     * Scans the support fragments for a DialogFragment whose dialog is showing, and throws
     * AssertionError so a missing dialog fails the test with a clear message.
     */
    private static AlertDialog dialog(ChangeVideoDownloadPathActivity page) {
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (AlertDialog) ((DialogFragment) fragment).getDialog();
            }
        }
        throw new AssertionError("no dialog shown");
    }
}
