/*
 * Checks the discovery tab's entries against the remote config the app loads at start-up. The test
 * first waits until a known config key has its served value, and only then builds the main screen
 * and opens the discovery tab. It waits for two list rows, taps each one and reads the next
 * started intent from the app's own packages. The first row must open MatchCenterActivity with its
 * title. The second must open WebViewActivity with the title, the config's address and the menu
 * flag.
 */
package com.evvenix.corelib.ui.fragment;

import android.content.Intent;
import android.widget.ListView;

import com.evvenix.corelib.R;
import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.module.sns.match.activity.MatchCenterActivity;
import com.evvenix.report.ui.WebViewActivity;
import com.evvenix.support.lib.ucm.UcmManager;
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
 * Job A8: the discovery tab opens the match center by its class name, and the web entries the
 * remote config leaves shown open the web screen with their title and the address the config gives.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFragmentTest {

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
    public void entriesOpenTheMatchCenterAndTheConfiguredWebPage() throws Exception {
        // the remote config the start-up loads shows one web entry, at another address
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One config key having its served value is taken as the sign that the remote
                // config has arrived, before the main screen is built.
                return "精品手游".equals(UcmManager.getInstance().getConfig("f_confi_game_name"));
            }
        });
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.select0).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list can be null until the discovery fragment has made its view, so the
                // condition checks for null before counting rows.
                ListView list = (ListView) main.findViewById(R.id.listview);
                return list != null && list.getChildCount() == 2;
            }
        });
        ListView list = (ListView) main.findViewById(R.id.listview);

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent center = next(main);
        assertEquals(MatchCenterActivity.class.getName(), center.getComponent().getClassName());
        assertEquals("赛事中心", center.getStringExtra("VIEWTEMPLET_PARAM_TITLE"));

        // The web entry's address is expected to come from the config, article/exchange on the
        // test backend, not a fixed address.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent web = next(main);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("兑换大厅", web.getStringExtra("VIEWTEMPLET_PARAM_TITLE"));
        assertEquals(backend.url() + "article/exchange", web.getStringExtra("VIEWTEMPLET_PARAM_WEBURL"));
        assertTrue(web.getBooleanExtra("IS_SHOW_MENU", false));
    }

    /**
     * Skips started intents whose component class is outside com.evvenix., so intents started by
     * libraries do not count; returns null when none is left.
     */
    private static Intent next(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().startsWith("com.evvenix.")) {
            next = shadowOf(main).getNextStartedActivity();
        }
        return next;
    }
}
