/*
 * Opens the server choice screen the way the app does and checks it against the backend. The user
 * manager's startActivity is called from a plain caller activity, and the intent it starts is
 * captured and used to build ServerChooseActivity, so the screen receives exactly those extras.
 * The test waits until the pager holds two lists, checks the rows of both, and switches to the iOS
 * platform. It then picks the first WeChat server and checks the result code, the extras and that
 * the screen finishes.
 */
package com.evvenix.corelib.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.evvenix.base.AppContext;
import com.evvenix.bean.ServerBean;
import com.evvenix.corelib.R;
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
 * Job A13: the server choice (navigation id 1) lists the game's servers per platform and login
 * kind from the backend, and hands back the server picked.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerChooseActivityTest {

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
    public void listsTheServersOfEachPlatformAndReturnsThePickedOne() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The started intent is read from the caller's shadow on the next line rather than built
        // by hand, so the navigation-id lookup itself is part of the test.
        AppContext.getInstance().getUserManager().startActivity(caller, 1, null);
        Intent opens = shadowOf(caller).getNextStartedActivity();
        final ServerChooseActivity choose = Robolectric.buildActivity(ServerChooseActivity.class, opens).setup().get();
        // Two pager children stand for the two login-kind pages, 0 for QQ and 1 for WeChat, as the
        // assertions below show.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lists(choose) == 2;
            }
        });
        assertEquals("qq1\nQQ1区\nqq2\nQQ2区\n", shownServers(choose, 0));
        assertEquals("wx1\n微信1区\nwx2\n微信2区\n", shownServers(choose, 1));

        choose.findViewById(R.id.ios_plat).performClick();
        // Gives the reload after the platform switch time to finish before page 1 is read again;
        // that page now holds a single iOS WeChat server.
        Backend.pass(100);
        assertEquals("iwx1\n苹果微信1区\n", shownServers(choose, 1));

        ListView wechat = list(choose, 1);
        // Picking row 0 of page 1 is expected to return result code 100 with the server, plat
        // "ios" and channel "wechat", and to finish the screen.
        wechat.performItemClick(wechat.getChildAt(0), 0, 0);
        assertEquals(100, shadowOf(choose).getResultCode());
        Intent result = shadowOf(choose).getResultIntent();
        assertEquals("iwx1", ((ServerBean.ServerListBean.ServerMasterBean) result.getParcelableExtra("server")).getServer_name());
        assertEquals("ios", result.getStringExtra("plat"));
        assertEquals("wechat", result.getStringExtra("channel"));
        assertTrue(choose.isFinishing());
    }

    /**
     * Returns 0 until the pager has an adapter, so the wait cannot pass on an empty pager.
     */
    private static int lists(ServerChooseActivity choose) {
        ViewPager pager = (ViewPager) choose.findViewById(R.id.pager);
        return pager.getAdapter() == null ? 0 : pager.getChildCount();
    }

    private static ListView list(ServerChooseActivity choose, int page) {
        // Relies on the fragment manager listing the page fragments in page order, index 0 first.
        ServerListFragment fragment = (ServerListFragment) choose.getSupportFragmentManager().getFragments().get(page);
        return (ListView) fragment.getView().findViewById(R.id.listview);
    }

    private static String shownServers(ServerChooseActivity choose, int page) {
        return Backend.texts(list(choose, page));
    }
}
