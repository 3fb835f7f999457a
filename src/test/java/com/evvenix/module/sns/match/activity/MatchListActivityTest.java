/*
 * Opens the older schedule activity in touch mode and waits for today's header in its pinned list.
 * It then opens the first label tab's popup, picks a competition, and checks that the list shows
 * only that competition. Last, it clicks a row holding a given team and checks the started intent
 * for the detail activity class and the match id extra. shows() polls a view's texts through
 * Backend.await.
 */
package com.evvenix.module.sns.match.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evvenix.module.sns.R;
import com.evvenix.testing.Backend;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job M11: the older schedule screen lists the matches around today; its competition filter
 * narrows the list, and a match opens its detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchListActivityTest {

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
    public void listsTheScheduleFiltersItByCompetitionAndOpensAMatch() throws Exception {
        // Touch mode is set before the activity is built, so it starts as a screen reached by
        // tapping would.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MatchListActivity schedule = Robolectric.buildActivity(MatchListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MatchListActivity.class)).setup().get();
        final ListView list = (ListView) schedule.findViewById(R.id.pinned_listview);
        // opened at today, as a user who tapped their way here sees it
        shows(list, " 今天\n");

        ViewGroup tabs = (ViewGroup) schedule.findViewById(R.id.label_view);
        tabs.getChildAt(0).performClick();
        // The filter choices are a ListView set as the content of the most recent popup window.
        final ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A short pass lets the popup's rows be laid out before their texts are read.
        Backend.pass(100);
        assertEquals("全部\nLPL\nS赛\nTI\nMajor\n", Backend.texts(choices));
        // Position 2 is the third choice, the line after the first two in the asserted text.
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        shows(list, "英雄联盟全球总决赛");
        assertFalse(Backend.texts(list).contains("LPL 春季赛"));

        View match = null;
        // The loop keeps the last visible row that matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Backend.texts(list.getChildAt(i)).contains("EDG")) {
                match = list.getChildAt(i);
            }
        }
        // performItemClick wants the adapter position, so the child index is offset by the first
        // visible position; e.g. child 1 with first visible 4 is position 5.
        list.performItemClick(match, list.indexOfChild(match) + list.getFirstVisiblePosition(), 0);
        Intent detail = shadowOf(schedule).getNextStartedActivity();
        assertEquals(SportDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The match id is read under MatchDetailActivity's key, even though the started class is
        // SportDetailActivity.
        assertEquals("7", detail.getStringExtra(MatchDetailActivity.DETAIL_EXTRA_KEY));
    }

    private static void shows(final View view, final String text) throws Exception {
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Backend.texts(view).contains(text);
            }
        });
    }
}
