/*
 * Seeds the picks of guide step 1 in preferences with DOTA2 alone, then opens step 2 and waits for
 * its three recommended accounts. The test taps the middle one and starts the app. It checks that
 * the main tabs open, that the follow cache holds the two accounts left chosen, and that the
 * guide-done flag is set. The checks of the cache and the flag run after the activity is paused.
 */
package com.evvenix.esports;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.evvenix.attention.activity.AttentionAdapter;
import com.evvenix.attention.bean.AttentionDataBean;
import com.evvenix.cache.AttentionCache;
import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.module.sns.tim.prefs.AppPreferences;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job A3: the second guide step shows the accounts recommended for the games picked in step 1,
 * keeps the ones left chosen as the device's follows, marks the guide done and opens the main tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideAttentionActivityTest {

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
    public void followsTheChosenRecommendationsAndOpensTheMainTabs() throws Exception {
        // what step 1 keeps when DOTA2 alone is picked
        RuntimeEnvironment.getApplication().getSharedPreferences(GuideGameActivy.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(GuideGameActivy.ADDED_KEY, "[{\"fav\":\"1\",\"full_name\":\"DOTA2\",\"game\":\"dota2\"}]").commit();

        // Step 2 reads the picks seeded above from GuideGameActivy's preferences, so they must be
        // written before the activity is built.
        ActivityController<GuideAttentionActivity> controller = Robolectric.buildActivity(GuideAttentionActivity.class).setup();
        GuideAttentionActivity guide = controller.get();
        final RecyclerView grid = (RecyclerView) guide.findViewById(R.id.recycler_attentions);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == 3;
            }
        });
        // Rows in order: DOTA2 国际邀请赛, PSG.LGD, Ame. Tapping row 1 below leaves PSG.LGD out of the
        // follows.
        assertEquals("DOTA2 国际邀请赛\nPSG.LGD\nAme\n", Backend.texts(grid));

        ((AttentionAdapter.AttentionViewHolder) grid.findViewHolderForAdapterPosition(1)).itemLayout.performClick();
        guide.findViewById(R.id.tv_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The follow cache and the guide flag are read only after the activity has been paused.
        controller.pause();

        List<String> follows = new ArrayList<>();
        // Each follow is turned into "user_id name"; the two expected entries are 2003 and 4005,
        // in list order.
        for (AttentionDataBean follow : AttentionCache.getAttentions()) {
            follows.add(follow.getUser_id() + " " + follow.getName());
        }
        assertEquals("[2003 DOTA2 国际邀请赛, 4005 Ame]", follows.toString());
        assertEquals(true, AppPreferences.getInstance().get(SplashActivity.GUIDE_KEY, false));
    }
}
