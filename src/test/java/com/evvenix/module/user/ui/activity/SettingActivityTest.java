/*
 * Covers the settings screen in two tests that share one backend per class. The first test logs in
 * an account that sees the environment switch and checks which activity each row starts. It also
 * waits for the update toast, plants a cache file and a cached API reply, clears both through the
 * confirm dialog, and finally logs out. The second test logs in another account and builds a fresh
 * UserManager to show that the stored session is read back. It checks that this user does not see
 * the switch, then logs out and shows that a guest sees no logout row.
 */
package com.evvenix.module.user.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.evvenix.base.AppContext;
import com.evvenix.base.UserManager;
import com.evvenix.cache.CacheDao;
import com.evvenix.corelib.ui.AboutUsActivity;
import com.evvenix.corelib.ui.ChangeEnvironmentActivity;
import com.evvenix.feedback.ui.activity.FeedBackActivity;
import com.evvenix.module.user.R;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.testing.Accounts;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job U13: settings: its rows open feedback, about and (for a privileged user) the environment
 * switch, check for updates, clear the cache and log out; the stored session outlives a restart
 * of the app until the log-out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Started once for the class and stopped after it.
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

    @Test
    public void settingsOpenTheirScreensCheckUpdatesClearTheCacheAndLogOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before the screen is built; the cache step below
        // deletes a file from the app's cache directory.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Accounts.logIn("13800000001", "123456");
        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // Each opens call clicks one row and returns the class of the activity that row started.
        assertEquals(FeedBackActivity.class.getName(), opens(settings, R.id.feedback));
        assertEquals(AboutUsActivity.class.getName(), opens(settings, R.id.about));
        // This account sees the environment switch, while the second test shows that another
        // account does not.
        assertEquals(ChangeEnvironmentActivity.class.getName(), opens(settings, R.id.changeEnvir));

        // The update check answers with a toast, so the test waits for that toast's text instead
        // of a started screen.
        settings.findViewById(R.id.update).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已经是最新的了".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // A 2048-byte file in a subfolder of the cache directory; it must be gone after clearing,
        // so clearing has to reach subfolders.
        final File cached = new File(app.getCacheDir(), "image/cover.jpg");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[2048]);
        out.close();
        // A cached API reply stored through CacheDao; clearing must drop this too, which getCache
        // returning null confirms below.
        CacheDao.putCache("api=competition.matchlist", "{\"data\":[]}", app);
        settings.findViewById(R.id.clear_cache).performClick();
        // The clear request shows a confirm dialog, and confirm presses its positive button.
        confirm(settings);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "清理成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(cached.exists());
        assertNull(CacheDao.getCache("api=competition.matchlist", app));

        settings.findViewById(R.id.logout).performClick();
        confirm(settings);
        // Logging out finishes settings with RESULT_OK and leaves the user manager logged out.
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertFalse(AppContext.getInstance().getUserManager().isLoggedIn());
    }

    @Test
    public void storedSessionOutlivesARestartUntilLogOut() throws Exception {
        // A different account from the first test, whose own id and nickname are checked after the
        // restart.
        Accounts.logIn("13800000003", "pass1234");
        // A new UserManager built on the application stands in for a restart: it has to read the
        // session back from storage rather than share the live instance's state.
        UserManager restarted = new UserManager(RuntimeEnvironment.getApplication());
        assertTrue(restarted.isLoggedIn());
        assertEquals("10003", restarted.getUserId());
        assertEquals("CS小白", restarted.getMasterUser().getNickname());
        // Built while the session is still stored, so the screen opens as this logged-in user.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // not privileged: no environment switch
        assertEquals(View.GONE, settings.findViewById(R.id.changeEnvir).getVisibility());

        // Logging out again goes through the same confirm dialog.
        settings.findViewById(R.id.logout).performClick();
        confirm(settings);
        // A fresh UserManager again shows that logout cleared the stored session, not only the
        // in-memory one.
        assertFalse(new UserManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        SettingActivity guest = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // With no stored session the logout row is hidden.
        assertEquals(View.GONE, guest.findViewById(R.id.logout).getVisibility());
    }

    /**
     * Each call consumes one started intent; a row that starts nothing leaves
     * getNextStartedActivity returning null, and this line then throws.
     */
    private static String opens(SettingActivity settings, int row) {
        settings.findViewById(row).performClick();
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    /** Presses the positive button of the confirm dialog the screen shows. */
    private static void confirm(SettingActivity settings) {
        // The dialog fragment is attached through a fragment transaction, so a pass lets it attach
        // before it is looked up by SimpleDialogFragment.TAG.
        Backend.pass(50);
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(SimpleDialogFragment.TAG);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second pass lets the work triggered by the button run before the caller makes its
        // assertions.
        Backend.pass(50);
    }
}
