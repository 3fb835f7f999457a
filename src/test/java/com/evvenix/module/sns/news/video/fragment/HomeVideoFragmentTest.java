/*
 * Opens the home tab's video page without logging in and checks its RecyclerView of games, one row
 * per game. The test waits for two rows, checks the first row's categories and videos, and scrolls
 * to the second row to see that it loads too. Back on the first row, it clicks a category, the
 * whole-list entry and a video tile, checking each captured intent's extras.
 */
package com.evvenix.module.sns.news.video.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.module.sns.news.RecommendFragmentTest;
import com.evvenix.module.sns.news.video.activity.VideoActivity;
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
 * Job N11: the home tab's "视频" page shows each followed game's video categories and newest
 * videos; a category, the game's whole list and a video open.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeVideoFragmentTest {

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
    public void videoHomeShowsGamesCategoriesAndVideosAndOpensThem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.evvenix.corelib.R.id.select1).performClick();
        ViewPager pager = (ViewPager) RecommendFragmentTest.home(main).getView().findViewById(R.id.viewpager);
        // Page 0 is the video home; the fragment is taken from the adapter after the pager is
        // moved there.
        pager.setCurrentItem(0);
        HomeVideoFragment videos = (HomeVideoFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        final RecyclerView games = (RecyclerView) videos.getView().findViewById(R.id.index_recyclerView);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two items means two games; the title check makes sure the first row's videos
                // have arrived, not only its header.
                return games.getAdapter().getItemCount() == 2 && Backend.texts(games).contains("IG vs FPX 精彩集锦");
            }
        });
        View lol = games.getChildAt(0);
        String shown = Backend.texts(lol);
        assertTrue(shown, shown.contains("英雄联盟") && shown.contains("赛事集锦") && shown.contains("教学")
                && shown.contains("本周五杀合集") && shown.contains("IG vs FPX 精彩集锦"));

        // Scrolling makes the second game's row bind, and waiting for its video title shows that
        // its data is loaded.
        games.scrollToPosition(1);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Backend.texts(games).contains("TI 十大精彩瞬间");
            }
        });
        // After scrolling back, the 100 ms pass lets layout finish, and child 0 is fetched again
        // because the earlier view may have been recycled.
        games.scrollToPosition(0);
        Backend.pass(100);
        lol = games.getChildAt(0);
        // The second category tile opens the video screen with category "2" and game "lol".
        lol.findViewById(R.id.itemRlayoutType_2).performClick();
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("2", category.getStringExtra(VideoActivity.extraId));
        assertEquals("lol", category.getStringExtra(VideoActivity.extraGame));

        // The whole-list entry passes category "0".
        lol.findViewById(R.id.itemAllVideo).performClick();
        assertEquals("0", shadowOf(main).getNextStartedActivity().getStringExtra(VideoActivity.extraId));

        // The tiles are searched by text because the order of videos across the four tiles is not
        // fixed by the test.
        int[] tiles = {R.id.item_video_ralyout_1, R.id.item_video_ralyout_2, R.id.item_video_ralyout_3, R.id.item_video_ralyout_4};
        for (int tile : tiles) {
            if (Backend.texts(lol.findViewById(tile)).contains("本周五杀合集")) {
                lol.findViewById(tile).performClick();
            }
        }
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("12", video.getStringExtra("topic_id"));
        // Besides the topic id, the video's intent carries its game.
        assertEquals("lol", video.getStringExtra("game"));
    }
}
