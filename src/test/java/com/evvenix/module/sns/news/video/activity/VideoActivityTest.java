/*
 * Opens a game's video screen from an intent carrying the id, name and game extras that the video
 * home would send. The test waits for the pager to settle on page 1 and checks that the page lists
 * the game's videos. It then narrows the list with a sub-category chip and opens a remaining video
 * as an article. It also checks the empty page's notice, and that the pages come back after the
 * activity is recreated. The page helper reaches a page's view through the pager adapter's
 * fragment, and shows waits for several texts at once.
 */
package com.evvenix.module.sns.news.video.activity;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.module.sns.news.video.fragment.VideoInfoFragment;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job N12: a game's videos, opened on the category the video home's chip named: its videos, then
 * one sub-category's only; a video opens its article; a category without videos says so.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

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
    public void categoryAndSubCategoryFilterTheGamesVideos() throws Exception {
        // These extras pick the game and the category to open on; the test expects page 1 to be
        // current once the adapter is set.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra(VideoActivity.extraId, "1").putExtra(VideoActivity.extraGameName, "英雄联盟")
                .putExtra(VideoActivity.extraGame, "lol");
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, open).setup();
        VideoActivity activity = screen.get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.video_page);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both parts are needed: the adapter is set asynchronously, and the current item
                // moves to the requested page after that.
                return pager.getAdapter() != null && pager.getCurrentItem() == 1;
            }
        });
        final View page = page(pager, 1);
        final RecyclerView videos = ((com.evvenix.module.sns.widget.PullToRefreshRecyclerView2) page
                .findViewById(R.id.video_recyclerView)).getRecyclerView();
        // Both videos must be listed before filtering, so the later absence of one comes from the
        // chip and not from a slow load.
        Backend.await(shows(videos, "本周五杀合集", "IG vs FPX 精彩集锦"));

        RecyclerView subjects = (RecyclerView) page.findViewById(R.id.video_recyclerView_single);
        // Clicks the select area of the chip that shows "五杀时刻"; no click happens if it is not laid
        // out.
        for (int i = 0; i < subjects.getChildCount(); i++) {
            if (Backend.texts(subjects.getChildAt(i)).contains("五杀时刻")) {
                subjects.getChildAt(i).findViewById(R.id.videoSelectRlayout).performClick();
            }
        }
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The filter keeps the matching video and drops the other.
                return Backend.texts(videos).contains("本周五杀合集") && !Backend.texts(videos).contains("IG vs FPX 精彩集锦");
            }
        });
        for (int i = 0; i < videos.getChildCount(); i++) {
            if (Backend.texts(videos.getChildAt(i)).contains("本周五杀合集")) {
                videos.getChildAt(i).findViewById(R.id.itemRlayout).performClick();
            }
        }
        // The click on the video row starts the article screen with topic id "12".
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("12", article.getStringExtra("topic_id"));

        // "教学" has no videos yet
        pager.setCurrentItem(2);
        Backend.await(shows(page(pager, 2), "暂时还未发布视频哦~"));

        // recreated by the system (a rotation), the pages come back with the game's videos
        screen.recreate();
        Backend.await(shows(screen.get().findViewById(R.id.video_page), "本周五杀合集"));
    }

    /**
     * getView returns null for a fragment whose view is not created yet, and the callers then fail
     * with a NullPointerException.
     */
    private static View page(ViewPager pager, int position) {
        return ((VideoInfoFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position)).getView();
    }

    /**
     * All texts must be present; with no texts the condition is true at once.
     */
    private static Callable<Boolean> shows(final View view, final String... texts) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view's text is read once per text per poll, so the check stays current with
                // each poll.
                for (String text : texts) {
                    if (!Backend.texts(view).contains(text)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }
}
