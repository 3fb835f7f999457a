/*
 * Switches the main screen to its dynamic tab and that tab's all page, then checks that circles
 * are grouped under their games. It then opens the first circle and checks the circle page's
 * newest list and its hot list. circles() looks the all page up again on each call, because the
 * fragment may not exist or have a view until the tab is built.
 */
package com.evvenix.module.sns.topic.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.activity.CommunityDetailActivity;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job T2: the dynamic tab's "all" page lists the circles of each followed game; a circle opens its
 * page with the circle's newest posts, and its hottest on the second page.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityAllFragmentTest {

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
    public void circlesByGameOpenTheCirclePageWithItsPosts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.evvenix.corelib.R.id.select3).performClick();
        Backend.pass(100);
        main.findViewById(R.id.dyConcernAll).performClick();
        // circles is called twice inside the lambda so the wait keeps polling until the page
        // exists and shows the circle name.
        Backend.await(() -> circles(main) != null && Backend.texts(circles(main).getView()).contains("LPL 赛事"));
        String shown = Backend.texts(circles(main).getView());
        // The assertion relies on the collected texts putting a newline between separate views;
        // the order check puts the game's general circle before its match circle.
        assertTrue(shown.indexOf("英雄联盟\n英雄联盟综合") < shown.indexOf("LPL 赛事") && shown.contains("DOTA2\nDOTA2 综合"));
        // No circle of an unfollowed game is listed.
        assertFalse(shown.contains("CS:GO"));

        ListView list = circles(main).getListView();
        // Each game is one list row with its own RecyclerView of circles, and the first row past
        // the headers is the first game.
        RecyclerView lol = (RecyclerView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.recycler_item);
        lol.getChildAt(0).findViewById(R.id.item).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CommunityDetailActivity.class.getName(), open.getComponent().getClassName());

        CommunityDetailActivity circle = Robolectric.buildActivity(CommunityDetailActivity.class, open).setup().get();
        View page = circle.getWindow().getDecorView();
        Backend.await(() -> Backend.texts(page).contains("本周的五杀合集"));
        assertEquals("英雄联盟综合", ((TextView) circle.findViewById(R.id.community_name)).getText().toString());
        // The circle page's newest list must leave this post out.
        assertFalse(Backend.texts(page).contains("RNG 下路太稳了"));

        // the hot page: the most liked and commented post of the circle first
        ((ViewPager) circle.findViewById(R.id.community_pager)).setCurrentItem(1);
        // The hot page is looked up by the tag FragmentPagerAdapter gives its pages, built from
        // the pager's id and the page position.
        SquareFragment hot = (SquareFragment) circle.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.community_pager + ":1");
        // Waits for exactly one hot-list request and for the hot post to appear in that page's
        // list.
        Backend.await(() -> backend.hits("dynamic.getsquarehotlist") == 1 && Backend.texts(hot.getListView()).contains("Meiko"));
    }

    private static CommunityAllFragment circles(MainActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            // Only an added DynamicFragment is searched, and only a page with a view is returned,
            // so null means the tab or page is not built yet.
            if (tab instanceof DynamicFragment && tab.isAdded()) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (page instanceof CommunityAllFragment && page.getView() != null) {
                        return (CommunityAllFragment) page;
                    }
                }
            }
        }
        return null;
    }
}
