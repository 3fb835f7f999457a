/*
 * Follows a first run from start to end. The splash sends a fresh install to the game guide. Next
 * on the game guide, with its served defaults, opens the follow guide, and start on the follow
 * guide opens the main tabs. A second splash launch then goes straight to the main tabs. Each
 * launch is judged by the first started activity from the app's own packages.
 */
package com.evvenix.esports;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job A1: a first run goes from the splash through the game guide and the follow guide to the
 * main tabs; once the guide is done, a launch goes straight to the main tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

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
    public void firstRunGoesThroughGuideThenLaunchesGoToMainTabs() throws Exception {
        // On a first run nothing is stored yet, so the splash is expected to open the game guide.
        assertEquals(GuideGameActivy.class.getName(), launchTarget());

        ActivityController<GuideGameActivy> games = Robolectric.buildActivity(GuideGameActivy.class).setup();
        final RecyclerView gameList = (RecyclerView) games.get().findViewById(R.id.recycler_games);
        Backend.await(itemsShown(gameList));
        games.get().findViewById(R.id.nextStep).performClick();
        assertEquals(GuideAttentionActivity.class.getName(), nextStarted(games.get()));
        // The game guide is taken through its full lifecycle before step 2 is built, so its picks
        // are saved first.
        games.pause().stop().destroy();

        ActivityController<GuideAttentionActivity> follows = Robolectric.buildActivity(GuideAttentionActivity.class).setup();
        final RecyclerView followList = (RecyclerView) follows.get().findViewById(R.id.recycler_attentions);
        Backend.await(itemsShown(followList));
        follows.get().findViewById(R.id.tv_start).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(follows.get()));

        // Completing the follow guide has set the guide-done state, so the same launch now goes to
        // the main tabs.
        assertEquals(MainActivity.class.getName(), launchTarget());
    }

    private static String launchTarget() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Passes four times the splash duration, so the splash's delayed move to the next screen
        // has surely run.
        Backend.pass(SplashActivity.SPLASH_DURATION * 4);
        return nextStarted(splash);
    }

    /**
     * Returns the class name of the first started intent under com.evvenix., or null if there is
     * none.
     */
    private static String nextStarted(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().startsWith("com.evvenix.")) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Counts adapter items rather than laid-out rows, so the wait passes as soon as any data has
     * arrived.
     */
    private static Callable<Boolean> itemsShown(final RecyclerView list) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        };
    }
}
