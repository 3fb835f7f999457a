/*
 * Checks the environment switch reached from the settings screen. A privileged user sees the row,
 * must pick a server before confirming, and after confirming finds the choice stored under
 * API_TYPE/api_type. The app then restarts at SplashActivity with its task cleared, and
 * ApiConfig.API_URL points at the chosen server. A second test checks that an unprivileged user
 * does not see the row. After each test the API server is set back to the local backend.
 */
package com.evvenix.corelib.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.evvenix.base.ApiConfig;
import com.evvenix.corelib.R;
import com.evvenix.esports.SplashActivity;
import com.evvenix.module.user.ui.activity.SettingActivity;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.testing.AppLogin;
import com.evvenix.testing.Backend;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job A12: a privileged user opens the environment switch from the settings, picks a server
 * setting and confirms; the choice is stored, the app restarts from its launcher and its requests
 * go to the chosen server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeEnvironmentActivityTest {

    /**
     * Started before the first test and stopped after the last.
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
     * The first test points ApiConfig at another server; resetting it after every test keeps later
     * requests going to the local backend.
     */
    @After
    public void backToTheStandIn() {
        ApiConfig.setServer(backend.url());
    }

    @Test
    public void chosenEnvironmentIsStoredAndTheRestartedAppUsesIt() throws Exception {
        AppLogin.login("13800000001", "123456");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View row = settings.findViewById(R.id.changeEnvir);
        // The row is shown only to users with the privilege; the second test checks the hidden
        // case.
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Intent opens = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChangeEnvironmentActivity.class.getName(), opens.getComponent().getClassName());

        ChangeEnvironmentActivity change = Robolectric.buildActivity(ChangeEnvironmentActivity.class, opens).setup().get();
        // Before any switch, the current environment reads as the production one.
        assertEquals("当前环境：正式环境", ((android.widget.TextView) change.findViewById(R.id.current_environment)).getText().toString());
        change.findViewById(R.id.change).performClick();
        // Pressing change with nothing selected only shows a toast and opens no dialog.
        assertEquals("请选择切换版本！", ShadowToast.getTextOfLatestToast());

        // The fourth option is chosen here; the assertions below show it maps to index 3.
        change.findViewById(R.id.enviro_id_04).performClick();
        change.findViewById(R.id.change).performClick();
        Backend.pass(100);
        // The confirmation is a SimpleDialogFragment found by its tag, so the test can press its
        // positive button.
        SimpleDialogFragment confirm = (SimpleDialogFragment) change.getSupportFragmentManager().findFragmentByTag(SimpleDialogFragment.TAG);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.pass(100);

        // The choice is stored as the index "3", not as a URL.
        assertEquals("3", RuntimeEnvironment.getApplication().getSharedPreferences("API_TYPE", 0).getString("api_type", null));
        Intent restart = shadowOf(change).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // Clearing the task makes the launcher screen the only one left, so the app starts over
        // with the new server.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(change.isFinishing());
        // The API base URL is the chosen server entry with "api" appended.
        assertEquals(ApiConfig.SERVERS[3] + "api", ApiConfig.API_URL);
    }

    @Test
    public void switchIsHiddenFromUsersWithoutPrivilege() throws Exception {
        AppLogin.login("13800000002", "abc123");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // For a user without the privilege the row is gone, not merely disabled.
        assertEquals(View.GONE, settings.findViewById(R.id.changeEnvir).getVisibility());
    }
}
