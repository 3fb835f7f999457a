/*
 * Checks under Robolectric that tapping a match's bell in the schedule list records a reminder and
 * schedules an alarm five minutes before the match starts. It then checks that handing that
 * alarm's intent to AlarmReceiver posts a notification whose tap opens the match detail page and
 * clears the reminder. One BackendServer serves the class: it is started before the tests and
 * stopped after them. The test finds the row by polling with Backend.await while scrolling. It
 * reads the alarm through ShadowAlarmManager and calls the receiver directly with the alarm's
 * saved intent instead of waiting for the alarm to fire.
 */
package com.evvenix.module.sns.match.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evvenix.attention.database.RemindDao;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.match.activity.MatchListActivity;
import com.evvenix.module.sns.match.activity.SportDetailActivity;
import com.evvenix.module.sns.match.adapter.MatchSectionedAdapter;
import com.evvenix.module.sns.topic.bean.MatchScheduleListBean;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job M10: the bell of a match in the older schedule sets a local alarm five minutes before the
 * start; when it goes off, the reminder notification is posted and tapping it opens the match.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * Shared by every test in the class; it is assigned in startBackend and stopped in
     * stopBackend.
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
    public void aBellSetsAnAlarmWhoseNotificationOpensTheMatch() throws Exception {
        // Touch mode is set before the activity is built, so the list's views are created while
        // the instrumentation is already in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MatchListActivity schedule = Robolectric.buildActivity(MatchListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MatchListActivity.class)).setup().get();
        final ListView list = (ListView) schedule.findViewById(R.id.pinned_listview);
        // A one-element array lets the anonymous Callable hand the found row back, because locals
        // it captures must be effectively final.
        final View[] row = new View[1];
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the children currently laid out are searched. When none of them matches,
                // the list scrolls 100 pixels and false makes await poll again, so the search
                // walks down the list until the row appears.
                for (int i = 0; i < list.getChildCount(); i++) {
                    // The row's collected texts must contain this exact sequence: home team, start
                    // time, bell label and away team, separated by line breaks.
                    if (Backend.texts(list.getChildAt(i)).contains("FPX\n19:00开赛\n提醒我\nEDG")) {
                        row[0] = list.getChildAt(i);
                        return true;
                    }
                }
                list.scrollListBy(100);
                return false;
            }
        });
        TextView bell = (TextView) row[0].findViewById(R.id.alarmIcon);
        bell.performClick();
        // One click must change the bell label, raise the confirmation toast and store a reminder
        // under match id "5" in RemindDao.
        assertEquals("已设置", bell.getText().toString());
        assertEquals("设置提醒成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(RemindDao.hasRemind("5"));

        // due five minutes before the start
        AlarmManager alarms = (AlarmManager) schedule.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The start is read from the adapter's data, in seconds, so the expected trigger time
        // follows whatever the server returned.
        long start = Long.parseLong(startOf(list, "5"));
        // The expected time is the start minus 300 s, in milliseconds. The trigger time is cut to
        // whole seconds first. For example, start 1000 gives 700000, and a trigger of 700123 ms is
        // cut to 700000.
        assertEquals((start - 300) * 1000, alarm.triggerAtTime / 1000 * 1000);

        // it goes off: the notification is up, and tapping it opens the match
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The receiver gets the same intent that the alarm's PendingIntent carries, standing in
        // for the system delivering it.
        new AlarmReceiver().onReceive(schedule, fired);
        NotificationManager notifications = (NotificationManager) schedule.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder is expected to be posted under notification id 0.
        Notification shown = shadowOf(notifications).getNotification(0);
        PendingIntent tap = shown.contentIntent;
        Intent open = shadowOf(tap).getSavedIntent();
        assertEquals(SportDetailActivity.class.getName(), open.getComponent().getClassName());
        // The tap must carry the match id as the "match_id" extra, and after firing the reminder
        // must be gone from RemindDao.
        assertEquals("5", open.getStringExtra("match_id"));
        assertFalse(RemindDao.hasRemind("5"));
    }

    /** The start (seconds) of a match, as the list holds it. */
    private static String startOf(ListView list, String matchId) {
        // The list's adapter is wrapped in a HeaderViewListAdapter because the list has header or
        // footer views, so it is unwrapped to reach the sectioned adapter.
        MatchSectionedAdapter adapter = (MatchSectionedAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Searches every day section and every match in it. The first match with this id wins, and
        // a missing id fails the test through the AssertionError.
        for (MatchScheduleListBean.MatchScheduleListItemBean day : adapter.getMatchList()) {
            for (MatchScheduleListBean.MatchScheduleListItemBean.Matchbean match : day.getMatch()) {
                if (matchId.equals(match.getMatch_id())) {
                    return match.getTimestamp();
                }
            }
        }
        throw new AssertionError("no match " + matchId);
    }
}
