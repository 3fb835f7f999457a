/*
 * Drives the main screen's personal tab in Robolectric against a local backend that is started
 * once for the class and stopped after all tests. Each test builds a fresh MainActivity through
 * personalTab, which clicks the tab and polls until the expected text appears. The helper opens
 * then clicks one entry and returns the intent that was started for it. The logged-in test calls
 * Accounts.logIn before the tab is built, so the tab's first load is for that account; the guest
 * test does not log in.
 */
package com.evvenix.module.user.ui.fragment;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.module.user.R;
import com.evvenix.module.user.account.LoginActivity;
import com.evvenix.module.user.ui.activity.MessageActivity;
import com.evvenix.module.user.ui.activity.MyWalletActivity;
import com.evvenix.module.user.ui.activity.SettingActivity;
import com.evvenix.module.user.ui.activity.UserAttentionActivity;
import com.evvenix.module.user.ui.activity.UserFanAndAttentionActivity;
import com.evvenix.testing.Accounts;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job U7: the personal tab shows the logged-in user's profile, counters and unread mark, hides
 * the entries the remote config turns off, and each entry opens its screen; a guest is sent to
 * the login first by the entries that need it.
 */
@RunWith(RobolectricTestRunner.class)
public class EsportsUserFragmentTest {

    /**
     * Shared by both tests: it is started before the first test and stopped after the last.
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
    public void personalTabShowsTheUserAndOpensEachEntry() throws Exception {
        // Logging in first means personalTab's wait for the account's name is what shows that the
        // profile has loaded.
        Accounts.logIn("13800000001", "123456");
        final MainActivity main = personalTab("电竞小王");
        // Takes the root of the view tree that holds the header, so the lookups below search the
        // whole window rather than only the header.
        final View tab = main.findViewById(R.id.header_layout).getRootView();
        // the system's network state, which the main screen hears on registering its receiver
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Reads the counters only once the unread mark has turned visible, so the assertions below
        // see the loaded state rather than the initial one.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tab.findViewById(R.id.user_message_count).getVisibility() == View.VISIBLE;
            }
        });
        // Backend.texts gathers the tab's texts into one string, which is also passed as the
        // assertion message, so a failure shows what was on screen.
        String texts = Backend.texts(tab);
        assertTrue(texts, texts.contains("EDG 铁粉"));
        // The backend's data for this account gives 5 follows and 2 fans.
        assertEquals("5", ((TextView) tab.findViewById(R.id.user_follows)).getText().toString());
        assertEquals("2", ((TextView) tab.findViewById(R.id.user_fans)).getText().toString());
        // Under the backend's remote config, the task entry is expected to be GONE while the
        // wallet entry stays VISIBLE.
        assertEquals(View.GONE, tab.findViewById(R.id.user_task_layout).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.user_wallet_tv).getVisibility());

        // Each entry is clicked and checked on its own; opens skips started intents from outside
        // the user module, such as ones the main screen starts elsewhere.
        assertEquals(UserAttentionActivity.class.getName(), opens(main, R.id.user_attention_tv).getComponent().getClassName());
        assertEquals(MyWalletActivity.class.getName(), opens(main, R.id.user_wallet_tv).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), opens(main, R.id.img_setting).getComponent().getClassName());
        assertEquals(MessageActivity.class.getName(), opens(main, R.id.user_message_layout).getComponent().getClassName());
        // The fans entry tells the next screen whose list to show: isMyFans is true and user_id is
        // the logged-in account's id, 10001 here.
        Intent fans = opens(main, R.id.user_fans_lab);
        assertEquals(UserFanAndAttentionActivity.class.getName(), fans.getComponent().getClassName());
        assertTrue(fans.getBooleanExtra("isMyFans", false));
        assertEquals("10001", fans.getStringExtra("user_id"));
    }

    @Test
    public void guestIsSentToLoginByTheEntriesThatNeedIt() throws Exception {
        // No one is logged in, so the tab counts as ready once it shows the guest label.
        MainActivity main = personalTab("登录/注册");
        // Each of these entries must send a guest to LoginActivity instead of its own screen.
        for (int entry : new int[]{R.id.user_wallet_tv, R.id.user_comment_tv, R.id.user_collection_tv,
                R.id.user_remind_tv, R.id.friend_dynamic_lab, R.id.avatar_user, R.id.loginBtn}) {
            assertEquals(LoginActivity.class.getName(), opens(main, entry).getComponent().getClassName());
        }
        // The attention entry is the exception: it opens its own screen even for a guest.
        assertEquals(UserAttentionActivity.class.getName(), opens(main, R.id.user_attention_tv).getComponent().getClassName());
        // With no account there is no unread mark; checking for not VISIBLE accepts either GONE or
        // INVISIBLE.
        assertFalse(main.findViewById(R.id.user_message_count).getVisibility() == View.VISIBLE);
    }

    /**
     * Builds and starts a new main screen, clicks the bottom tab select2, and polls the whole
     * window's text until it contains shown; callers use shown to tell the logged-in state from
     * the guest one.
     */
    private static MainActivity personalTab(final String shown) throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.evvenix.corelib.R.id.select2).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Backend.texts(main.getWindow().getDecorView()).contains(shown);
            }
        });
        return main;
    }

    /**
     * Clicks the entry, then takes recorded started intents in order until one targets a class
     * whose name starts with the user module's package. It returns null if none was started, so
     * the caller's getComponent then throws.
     */
    private static Intent opens(MainActivity main, int entry) {
        main.findViewById(entry).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().startsWith("com.evvenix.module.user")) {
            next = shadowOf(main).getNextStartedActivity();
        }
        return next;
    }
}
