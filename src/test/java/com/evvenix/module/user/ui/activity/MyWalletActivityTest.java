/*
 * Checks the wallet screen against the test backend. After login it waits until the coin count
 * shows the balance the server keeps. It then checks that only one of the two coin sections is
 * visible, taps help and checks which page is started.
 */
package com.evvenix.module.user.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evvenix.module.user.R;
import com.evvenix.report.ui.WebViewActivity;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job U8: my wallet shows the coin balance the server keeps, the kinds of coin the remote config
 * turns on, and opens the rules page.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest {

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
    public void walletShowsTheBalanceAndTheRules() throws Exception {
        Accounts.logIn("13800000001", "123456");
        final MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        // The count is filled asynchronously, so the test polls for the exact text 120 instead of
        // asserting once.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "120".equals(((TextView) wallet.findViewById(R.id.a_coin_count)).getText().toString());
            }
        });
        // One coin section shows and the other stays GONE, which follows the remote config the
        // backend serves.
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.a_coin_layout).getVisibility());
        assertEquals(View.GONE, wallet.findViewById(R.id.b_coin_layout).getVisibility());
        wallet.findViewById(R.id.my_wallet_help).performClick();
        // The help tap must start the web view screen and no other activity.
        Intent rules = shadowOf(wallet).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
        // Only the end of the URL is checked, so the base address in front of it may differ.
        assertTrue(rules.getStringExtra("url").endsWith("article/wallet"));
    }
}
