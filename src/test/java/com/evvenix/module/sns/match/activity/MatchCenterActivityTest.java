/*
 * Tests the Match Center activity against the test backend through scenarios that share helpers.
 * open() starts the activity by class name, page() waits for the visible schedule fragment's view,
 * and shows() and row() poll until a text or a matching row appears. One test filters by
 * competition and checks that the team grid follows the filter. One pulls and scrolls the list to
 * load earlier and later days, then returns to today. One signs in and toggles a match reminder,
 * checking the bell drawable and the reminders screen. Every wait passes a condition to
 * Backend.await.
 */
package com.evvenix.module.sns.match.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.match.fragment.MatchFragment_Item;
import com.evvenix.testing.Backend;
import com.evvenix.testing.SignIn;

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
import java.util.regex.Pattern;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job M1: Match Center, opened from the discovery tab by class name, shows the schedule of the
 * first followed game around today; the filters narrow it, the list pages both ways and
 * the today button brings today's matches back.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchCenterActivityTest {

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
    public void showsTheScheduleOfAGameAndFiltersItByCompetition() throws Exception {
        // page() returns only once the visible schedule fragment has a view, so the lookups below
        // never run on a null page.
        final View page = page(open());
        shows(page, "RNG");
        assertTrue(Backend.texts(page).contains("今天"));

        // Opening the filter fills its grid later, so a count of three is awaited before the
        // click; this keeps the clicked position valid.
        page.findViewById(R.id.match_event_layout).performClick();
        final GridView events = (GridView) page.findViewById(R.id.fmi_EventGrid);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.getAdapter().getCount() == 3;
            }
        });
        // Position 2 with id 2 selects the third competition in the grid.
        events.performItemClick(null, 2, 2);
        // only the world final's one match remains, under the competition's own card (the card
        // can show before the list is redrawn)
        shows(page, "8800人关注");
        shows(page, "小组赛 第1轮");
        // The collected texts are also passed as the assertion messages, so a failure prints what
        // the page did show.
        String texts = Backend.texts(page);
        assertTrue(texts, texts.contains("英雄联盟全球总决赛") && texts.contains("小组赛 第1轮"));
        assertFalse(texts, texts.contains("LPL 春季赛"));
        // the team filter then offers that competition's teams alone
        page.findViewById(R.id.match_Corps_layout).performClick();
        // The team grid is read after the competition filter is applied, so a count of three with
        // the expected team shows the grid was rebuilt for that competition.
        final GridView teams = (GridView) page.findViewById(R.id.fmi_CorpsGrid);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return teams.getAdapter().getCount() == 3 && Backend.texts(teams).contains("FPX");
            }
        });
    }

    @Test
    public void pagesToEarlierAndLaterMatchDaysAndJumpsBackToToday() throws Exception {
        final View page = page(open());
        shows(page, "RNG");
        final ListView list = (ListView) page.findViewById(R.id.match_fragment_listview);

        // pulled down at its top, the list brings in the match days before the first one shown
        list.setSelection(0);
        // Queued work gets a short pass first, so the absence check for six days back is made once
        // the list has settled.
        Backend.pass(100);
        assertFalse(Backend.texts(page).contains(day(-6)));
        // The drag starts at y=10 and moves down to y=600 while the list sits at position 0; the
        // earlier days it should bring in are awaited below.
        pull(list);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The selection is reset on every poll so that rows added at the top are scrolled
                // into view before the texts are read.
                list.setSelection(0);
                return Backend.texts(page).contains(day(-6));
            }
        });
        // scrolled to its end, it brings in the later ones
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getCount() is read again on each poll because the count grows as later days
                // arrive, so the selection follows the new end.
                list.setSelection(list.getCount() - 2);
                return Backend.texts(page).contains(day(6));
            }
        });
        // and, scrolled further, that there are no more
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.setSelection(list.getCount() - 2);
                return Backend.texts(page).contains("真的已经到底啦!");
            }
        });

        // After scrolling to the end, the today label is off screen, so the today button must be
        // what brings it back.
        assertFalse(Backend.texts(page).contains("今天"));
        page.findViewById(R.id.fmi_todayBtn).performClick();
        Backend.pass(100);
        // The trailing space is part of the expected text, so the date must be followed by a space
        // in the view.
        assertTrue(Backend.texts(page).contains(day(0) + " "));
    }

    /** Job M2: the bell on a match row sets the server-side reminder, shown in my reminders (M4), and cancels it. */
    @Test
    public void theBellOfAMatchSetsAndCancelsItsReminder() throws Exception {
        SignIn.as("13800000001", "123456");
        final View page = page(open());
        shows(page, "RNG");
        // The pattern wants the two teams on the lines on either side of any HH:MM time, so it
        // does not depend on the match's hour.
        final ImageView bell = (ImageView) row(page, "RNG\n\\d\\d:\\d\\d\nFPX").findViewById(R.id.calendar_timeImg);
        // getCreatedFromResId gives the drawable resource the background was built from, so the
        // bell's state is compared as a resource id.
        assertEquals(R.drawable.match_alarm, shadowOf(bell.getBackground()).getCreatedFromResId());

        bell.performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return R.drawable.match_alarm_set == shadowOf(bell.getBackground()).getCreatedFromResId();
            }
        });
        // The reminders screen is built in the same process after the bell is set, and it must
        // list the match that was just set.
        MyNoticeActivity notices = Robolectric.buildActivity(MyNoticeActivity.class).setup().get();
        final View list = notices.findViewById(R.id.activity_my_notice_list_view);
        shows(list, "RNG");
        row(list, "RNG\n\\d\\d:\\d\\d\nFPX");

        bell.performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return R.drawable.match_alarm == shadowOf(bell.getBackground()).getCreatedFromResId();
            }
        });
        assertEquals(3, backend.hits("competition.setmatchnotice") + 1);
    }

    /** The list row under parent whose texts, one a line, match the pattern; scrolls down to it. */
    private static View row(View parent, String pattern) throws Exception {
        // A ListView is used directly; any other view is searched for the schedule list id. This
        // lets the one helper serve both the reminders list and the Match Center page.
        final ListView list = parent instanceof ListView ? (ListView) parent : (ListView) parent.findViewById(R.id.match_fragment_listview);
        final Pattern wanted = Pattern.compile(pattern);
        // A one-element array carries the row out of the anonymous Callable, which can only
        // capture final locals.
        final View[] found = new View[1];
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (wanted.matcher(Backend.texts(list.getChildAt(i))).find()) {
                        found[0] = list.getChildAt(i);
                        return true;
                    }
                }
                // Only the list's current children are searched, so when none matches, the list
                // scrolls 100 pixels and the next poll looks again.
                list.scrollListBy(100);
                return false;
            }
        });
        return found[0];
    }

    private static String day(int offset) {
        // Adds offset days to now and formats the result in the app's month-day form; e.g. offset
        // -6 subtracts 6 × 86400000 ms. The long constant keeps offset × 86400000 from overflowing
        // int.
        return new SimpleDateFormat("MM月dd日").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    private static void pull(ListView list) {
        // All events share the down time t, and their event times rise by 20 ms for each 20 px of
        // movement, so they form one gesture.
        long t = SystemClock.uptimeMillis();
        // x is the list's horizontal middle. y starts at 10, then 30 move events step by 20 px
        // from 20 to 600, and the finger lifts at 600.
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
    }

    private static MatchCenterActivity open() {
        // The intent names the activity by a class-name string, as the discovery tab does, rather
        // than by a Class reference.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.evvenix.module.sns.match.activity.MatchCenterActivity");
        return Robolectric.buildActivity(MatchCenterActivity.class, intent).setup().get();
    }

    private static void shows(final View view, final String text) throws Exception {
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Backend.texts(view).contains(text);
            }
        });
    }

    private static View page(final MatchCenterActivity center) throws Exception {
        final View[] found = new View[1];
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The schedule fragments are children of the fragment in root_fragment. Only a
                // child marked user-visible with a created view counts, and a later match in the
                // loop replaces an earlier one.
                Fragment match = center.getSupportFragmentManager().findFragmentById(R.id.root_fragment);
                for (Fragment child : match.getChildFragmentManager().getFragments()) {
                    if (child instanceof MatchFragment_Item && child.getUserVisibleHint() && child.getView() != null) {
                        found[0] = child.getView();
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
