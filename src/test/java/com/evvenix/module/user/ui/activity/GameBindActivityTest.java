/*
 * Logs in, opens the game binding screen against a backend server, and changes the bound server
 * through two picker dialogs. Leaving is refused while the change is unsaved. The bind menu item
 * then saves it, and a new screen instance must show the new server, which proves the save reached
 * the server.
 */
package com.evvenix.module.user.ui.activity;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evvenix.module.user.R;
import com.evvenix.testing.Accounts;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job U11: my game role binding: the form shows the bound server and role, a server picked from
 * the server list is saved, and the form shows it next time.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBindActivityTest {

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
    public void boundRoleIsShownAndAPickedServerSaved() throws Exception {
        // The screen loads the logged-in user's binding, so the login has to come first.
        Accounts.logIn("13800000001", "123456");
        final GameBindActivity bind = Robolectric.buildActivity(GameBindActivity.class).setup().get();
        // In this layout, child 0 is the server row and child 1 is the role name row.
        final ViewGroup required = (LinearLayout) bind.findViewById(R.id.gamebind_linerlayout_required);
        Backend.await(shows(required, "峡谷小王"));
        assertTrue(Backend.texts(required).contains("微信1区"));

        // The server row opens a group list; picking item 1 opens the server list for that group,
        // so the latest dialog changes between the two clicks.
        required.getChildAt(0).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(groups).clickOnItem(1);
        AlertDialog servers = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(servers).clickOnItem(1);
        assertTrue(Backend.texts(required).contains("QQ2区"));
        // the role name confirmed as it was keeps the server's change: leaving asks first
        required.getChildAt(1).performClick();
        // Calls the input callback directly with the unchanged name instead of typing into a
        // dialog.
        bind.onInputConfirmed(GameBindActivity.REQUEST_INPUT, "峡谷小王");
        // Back with an unsaved change does not finish the screen.
        bind.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(bind.isFinishing());
        // The bind item sends the change, and the screen finishing marks the save as done.
        shadowOf(bind).clickMenuItem(R.id.menu_bind);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bind.isFinishing();
            }
        });

        // A new instance reads the binding again, so seeing QQ2区 shows the pick was stored.
        GameBindActivity again = Robolectric.buildActivity(GameBindActivity.class).setup().get();
        Backend.await(shows((ViewGroup) again.findViewById(R.id.gamebind_linerlayout_required), "QQ2区"));
    }

    /**
     * Re-reads the view's texts on each call, so the condition can turn true while await waits.
     */
    private static Callable<Boolean> shows(final View view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Backend.texts(view).contains(text);
            }
        };
    }
}
