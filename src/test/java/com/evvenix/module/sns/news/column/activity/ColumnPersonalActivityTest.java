/*
 * Subscribes to a column while logged out, then logs in from my columns and checks that the local
 * subscription is sent to the account. Robolectric records started activities instead of running
 * them, so the test builds LoginActivity from the captured intent. It fills in the credentials and
 * hands the login's result intent back to the personal screen by hand. Success is judged by the
 * backend's per-endpoint hit counts: one sync, and exactly one more read of the user's columns.
 */
package com.evvenix.module.sns.news.column.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evvenix.module.sns.R;
import com.evvenix.module.user.account.LoginActivity;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job N7: my columns lists the columns subscribed on this device while logged out; logging in
 * from there adds them to the account on the server, and the list is read again from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ColumnPersonalActivityTest {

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
    public void columnsSubscribedLoggedOutAreSyncedAfterLogin() throws Exception {
        // No login in this test, so the column state must come only from this device's cache,
        // which is reset here.
        ColumnManagerActivityTest.freshColumnCache();
        ColumnManagerActivity manager = Robolectric.buildActivity(ColumnManagerActivity.class).setup().get();
        final RecyclerView columns = (RecyclerView) manager.findViewById(R.id.activity_column_tab_content);
        Backend.await(shows(columns, "刀塔前线", true));
        // Clicks the add button of every attached row that shows the title; one such row is
        // expected.
        for (int i = 0; i < columns.getChildCount(); i++) {
            if (Backend.texts(columns.getChildAt(i)).contains("刀塔前线")) {
                columns.getChildAt(i).findViewById(R.id.item_column_recommend_add).performClick();
            }
        }
        Backend.await(shows(columns, "订阅: 761", true));

        // Built after the subscription, so its first load already includes the locally subscribed
        // column.
        final ColumnPersonalActivity personal = Robolectric.buildActivity(ColumnPersonalActivity.class).setup().get();
        final View mine = personal.findViewById(R.id.root_fragment);
        Backend.await(shows(mine, "刀塔前线", true));
        personal.findViewById(R.id.login_Layout).performClick();
        // Takes the intent started by the login entry off Robolectric's queue of started
        // activities.
        Intent toLogin = shadowOf(personal).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(com.evvenix.module.user.R.id.accountInput)).setText("13800000003");
        ((EditText) login.findViewById(com.evvenix.module.user.R.id.passwordInput)).setText("pass1234");
        login.findViewById(com.evvenix.module.user.R.id.loginBtn).performClick();
        // The login screen finishing marks the end of its request and sets the result intent read
        // below.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });

        // The read count is taken before the result is delivered so the later check is relative:
        // if 2 reads came before, the wait expects exactly 3.
        final int reads = backend.hits("competition.usercommunitycolumn1_4");
        shadowOf(personal).receiveResult(toLogin, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        // the sync added the column to the account, so the list is read again
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counting with == rather than >= also fails the wait if the sync is sent twice.
                return backend.hits("competition.synchronizecolumn") == 1
                        && backend.hits("competition.usercommunitycolumn1_4") == reads + 1;
            }
        });
        Backend.await(shows(mine, "刀塔前线", true));
        // The login entry hides once a user is logged in.
        assertEquals(View.GONE, mine.findViewById(R.id.login_Layout).getVisibility());
    }

    /**
     * The shown flag lets one helper wait for a text to appear (true) or to vanish (false).
     */
    private static Callable<Boolean> shows(final View view, final String text, final boolean shown) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Backend.texts(view).contains(text) == shown;
            }
        };
    }
}
