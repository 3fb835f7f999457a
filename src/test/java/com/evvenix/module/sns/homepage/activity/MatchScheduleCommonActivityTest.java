/*
 * Drives the schedule tab of the common template page against the test backend. It waits for the
 * tab's first fragment to show the phase, clicks the third phase row, and builds the activity from
 * the intent that click started. It checks the new screen's title and the HTML loaded into its web
 * view. It then sends a match-day choice through the web view's JavaScript interface, as page
 * script would, and waits until the old matches leave the list and the chosen day's appear. The
 * backend is started once before the class and stopped after it.
 */
package com.evvenix.module.sns.homepage.activity;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.evvenix.module.sns.R;
import com.evvenix.testing.Backend;
import com.evvenix.ui.JSCallHelper_new;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job M6: a phase of a competition's schedule tab opens its page: the phase's web content
 * (standings, match days) and its matches; a match day picked in the page narrows the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchScheduleCommonActivityTest {

    /**
     * Shared by every test of the class: started before the first test and stopped after the last,
     * so a test must not stop it itself.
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
    public void showsAPhasesPageAndTheMatchesOfADayPickedInIt() throws Exception {
        Intent home = new Intent(RuntimeEnvironment.getApplication(), CommonTemplatePageActivity.class);
        home.putExtra("user_id", "2001");
        // setup() takes the activity through create, start and resume, so the tab content is
        // already loading before the wait below.
        CommonTemplatePageActivity page = Robolectric.buildActivity(CommonTemplatePageActivity.class, home).setup().get();
        final ViewPager tabs = (ViewPager) page.findViewById(R.id.match_main_viewpager);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the page sets it, and the fragment's view is null
                // until it is created; either case returns false, so the wait keeps polling
                // instead of throwing.
                View phases = tabs.getAdapter() == null ? null : ((FragmentPagerAdapter) tabs.getAdapter()).getItem(0).getView();
                return phases != null && Backend.texts(phases).contains("常规赛 第4周");
            }
        });
        RecyclerView phases = (RecyclerView) ((FragmentPagerAdapter) tabs.getAdapter()).getItem(0).getView()
                .findViewById(R.id.match_schedule_recycler_view);
        // Index 2 is the third visible row. The activity this click starts is not built on its own
        // here, so it is read back from the shadow and built by hand below.
        phases.getChildAt(2).performClick();

        Intent opened = shadowOf(page).getNextStartedActivity();
        MatchScheduleCommonActivity schedule = Robolectric.buildActivity(MatchScheduleCommonActivity.class, opened).setup().get();
        final View list = schedule.findViewById(R.id.match_schedule_common_list_view);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Backend.texts(list).contains("RNG");
            }
        });
        assertEquals("常规赛 第4周", Backend.texts(schedule.findViewById(R.id.match_schedule_common_title)).trim());
        WebView content = (WebView) list.findViewById(R.id.item_match_schedule_common_web_view);
        // The content reaches the web view as data with a base URL, so the test reads the HTML
        // string that was passed in rather than a loaded address.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("LPL 春季赛 · 常规赛 第4周"));

        // the page's link of tomorrow, as its script calls the app
        String tomorrow = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 86400000L));
        // The day id is tomorrow's date in yyyyMMdd form: the current time plus 86400000 ms, which
        // is one day. The call goes through the object registered under androidInterface, and its
        // return of 0 is asserted as the call's result.
        JSCallHelper_new bridge = (JSCallHelper_new) shadowOf(content).getJavascriptInterface("androidInterface");
        assertEquals(0, bridge.callNative("gotoNextCompetitionGroup", "{\"dataId\":\"" + tomorrow + "\"}"));
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for the earlier rows to leave first makes the next check read the
                // refreshed list, not the old one.
                return !Backend.texts(list).contains("RNG");
            }
        });
        // A row's texts are joined one per line, so the two teams and the start time between them
        // show as three lines.
        assertTrue(Backend.texts(list).contains("FPX\n19:00\nEDG"));
    }
}
