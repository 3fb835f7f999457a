package com.evvenix.module.sns.calendar;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.match.activity.SportDetailActivity;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job M3: the match calendar covers 2014 to 2020 (YearRange), so on today's clock it opens on its
 * last month, December 2020; the days with matches are marked in the month and the week view, and a
 * chosen day lists its matches.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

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
    public void marksMatchDaysInTheMonthAndWeekViewsAndListsTheChosenDay() throws Exception {
        final CalendarFragment calendar = Robolectric.buildActivity(CalendarFragment.class).setup().get();
        // the stand-in's DOTA2 match of 5 December 2020 marks that day of the last month page
        Backend.await(() -> calendar.monthPager != null && calendar.monthPager.getCurrentItem() == 83);
        Backend.await(() -> cell(calendar, "5").getChildAt(1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cell(calendar, "6").getChildAt(1).getVisibility());

        cell(calendar, "5").performClick();
        final ListView list = (ListView) calendar.findViewById(R.id.list);
        Backend.await(() -> Backend.texts(list).contains("LGD\n:\n已结束\nVG"));
        assertEquals("2020年12月5日", calendar.dateText.getText().toString());

        // dragging the list up folds the month into the week of the chosen day
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 1000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 0, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 0, 0));
        Backend.await(() -> calendar.weekVisible && calendar.weekPager.getVisibility() == View.VISIBLE);
        LinearLayout week = calendar.weekAdapter.weekViews[calendar.weekPager.getCurrentItem() % calendar.weekAdapter.weekViews.length];
        assertEquals("30\n有赛事\n1\n2\n3\n4\n5\n有赛事\n6\n", Backend.texts(week));

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent started = shadowOf(calendar).getNextStartedActivity();
        assertEquals(SportDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("19", started.getStringExtra("match_id"));
    }

    /**
     * A month's range reaches into the month before: its last days are marked in the first row,
     * and a tap on one pages back to it; the arrows page too.
     */
    @Test
    public void aMarkedDayOfTheMonthBeforePagesBackToItAndTheArrowsPage() throws Exception {
        final CalendarFragment calendar = Robolectric.buildActivity(CalendarFragment.class).setup().get();
        Backend.await(() -> calendar.monthPager != null && calendar.monthPager.getCurrentItem() == 83);
        Backend.await(() -> cell(calendar, "30").getChildAt(1).getVisibility() == View.VISIBLE);

        cell(calendar, "30").performClick();
        final ListView list = (ListView) calendar.findViewById(R.id.list);
        Backend.await(() -> Backend.texts(list).contains("VG\n:\n已结束\nLGD"));
        assertEquals(82, calendar.monthPager.getCurrentItem());
        assertEquals("2020年11月30日", calendar.dateText.getText().toString());

        calendar.findViewById(R.id.calendar_right).performClick();
        assertEquals(83, calendar.monthPager.getCurrentItem());
        calendar.findViewById(R.id.calendar_left).performClick();
        calendar.findViewById(R.id.calendar_left).performClick();
        assertEquals(81, calendar.monthPager.getCurrentItem());
        assertEquals("2020年10月30日", calendar.dateText.getText().toString());
    }

    /** The day cell of this month (first two rows) showing the given number on the page shown. */
    private static ViewGroup cell(CalendarFragment calendar, String day) {
        LinearLayout month = calendar.monthAdapter.views[calendar.monthPager.getCurrentItem() % calendar.monthAdapter.views.length];
        for (int row = 0; row < 2; row++) {
            ViewGroup cells = (ViewGroup) month.getChildAt(row);
            for (int i = 0; i < cells.getChildCount(); i++) {
                ViewGroup cell = (ViewGroup) cells.getChildAt(i);
                if (day.equals(((TextView) cell.getChildAt(0)).getText().toString())) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no day " + day);
    }
}
