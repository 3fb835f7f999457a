/*
 * Tests the reminders activity while signed in. The first test waits for a finished row and an
 * upcoming row, checks that the upcoming row's bell shows set, and cancels that reminder from the
 * row's not-started view. The second test drops MatchStatusManager's singleton, sets a reminder
 * from an open Match Center, cancels it in a new reminders screen, and waits for the Match Center
 * bell to switch back. row() returns null and scrolls when nothing matches, so each caller polls
 * it inside Backend.await.
 */
package com.evvenix.module.sns.match.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvenix.attention.MatchStatusManager;
import com.evvenix.module.sns.R;
import com.evvenix.testing.Backend;
import com.evvenix.testing.SignIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job M4: my reminders, opened from the personal tab, lists the matches the account is reminded
 * of by day; the bell of one cancels its reminder, and MatchStatusManager carries the change to
 * the other open lists.
 */
@RunWith(RobolectricTestRunner.class)
public class MyNoticeActivityTest {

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
    public void listsMyRemindersAndTheBellCancelsOne() throws Exception {
        SignIn.as("13800000001", "123456");
        MyNoticeActivity notices = Robolectric.buildActivity(MyNoticeActivity.class).setup().get();
        final ListView list = (ListView) notices.findViewById(R.id.activity_my_notice_list_view);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String texts = Backend.texts(list);
                // Both rows must show before going on: one for a match already played, with no
                // time, and one at its start time.
                return texts.contains("EDG\n:\n已进行") && texts.contains("FPX\n19:00\nEDG");
            }
        });
        View row = row(list, "FPX\n19:00\nEDG");
        final ImageView bell = (ImageView) row.findViewById(R.id.calendar_timeImg);
        // A listed reminder starts with the set bell drawable.
        assertEquals(R.drawable.match_alarm_set, shadowOf(bell.getBackground()).getCreatedFromResId());

        // The cancel is triggered on the row's not-started view, not on the bell image; the bell
        // is then watched for the change.
        row.findViewById(R.id.calendar_Notstart).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return R.drawable.match_alarm == shadowOf(bell.getBackground()).getCreatedFromResId();
            }
        });
    }

    /** MatchStatusManager: a reminder cancelled in my reminders turns the bell off in an open Match Center. */
    @Test
    public void aReminderCancelledHereIsClearedInTheOpenMatchCenter() throws Exception {
        // a fresh process: no listeners left by the screens of earlier tests
        Field instance = MatchStatusManager.class.getDeclaredField("instance");
        // Reflection reaches the private static field named instance and sets it to null, so the
        // manager held there is dropped; this must happen before any screen of this test is built.
        instance.setAccessible(true);
        instance.set(null, null);
        SignIn.as("13800000001", "123456");
        // Unlike in MatchCenterActivityTest, the schedule list is looked up straight on the
        // activity.
        MatchCenterActivity center = Robolectric.buildActivity(MatchCenterActivity.class).setup().get();
        final ListView schedule = (ListView) center.findViewById(R.id.match_fragment_listview);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // row() scrolls on each miss, so polling it walks down the list until the row
                // shows.
                return row(schedule, RNG_FPX) != null;
            }
        });
        row(schedule, RNG_FPX).findViewById(R.id.calendar_timeImg).performClick();
        // bell() finds the row again on each poll, because ListView reuses row views for other
        // items as it scrolls.
        bell(schedule, R.drawable.match_alarm_set);

        MyNoticeActivity notices = Robolectric.buildActivity(MyNoticeActivity.class).setup().get();
        final ListView list = (ListView) notices.findViewById(R.id.activity_my_notice_list_view);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, RNG_FPX) != null;
            }
        });
        row(list, RNG_FPX).findViewById(R.id.calendar_Notstart).performClick();
        // The Match Center is not touched after the cancel, so the change awaited here comes from
        // outside it.
        bell(schedule, R.drawable.match_alarm);
    }

    /**
     * Two teams on the lines around an HH:MM start time; the time is left open so the test does
     * not depend on the schedule's hours.
     */
    private static final String RNG_FPX = "RNG\n\\d\\d:\\d\\d\nFPX";

    private static void bell(final ListView list, final int drawable) throws Exception {
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = row(list, RNG_FPX);
                return row != null && drawable
                        == shadowOf(((ImageView) row.findViewById(R.id.calendar_timeImg)).getBackground()).getCreatedFromResId();
            }
        });
    }

    /** The row of the list whose texts, one a line, match the pattern; null (and a scroll down) when none shows. */
    private static View row(ListView list, String pattern) {
        // Only the list's current children are searched, so a row scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Pattern.compile(pattern).matcher(Backend.texts(list.getChildAt(i))).find()) {
                return list.getChildAt(i);
            }
        }
        // The scroll runs only on a miss, so a caller polling row() moves down 100 pixels for each
        // failed attempt.
        list.scrollListBy(100);
        return null;
    }
}
