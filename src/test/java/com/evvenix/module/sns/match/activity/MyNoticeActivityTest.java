package com.evvenix.module.sns.match.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvenix.module.sns.R;
import com.evvenix.testing.Backend;
import com.evvenix.testing.SignIn;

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
 * Job M4: my reminders, opened from the personal tab, lists the matches the account is reminded
 * of by day; the bell of one cancels its reminder.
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
                return texts.contains("EDG\n:\n已进行") && texts.contains("FPX\n19:00\nEDG");
            }
        });
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Backend.texts(list.getChildAt(i)).contains("FPX\n19:00\nEDG")) {
                row = list.getChildAt(i);
            }
        }
        final ImageView bell = (ImageView) row.findViewById(R.id.calendar_timeImg);
        assertEquals(R.drawable.match_alarm_set, shadowOf(bell.getBackground()).getCreatedFromResId());

        row.findViewById(R.id.calendar_Notstart).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return R.drawable.match_alarm == shadowOf(bell.getBackground()).getCreatedFromResId();
            }
        });
        assertEquals(1, backend.hits("competition.setmatchnotice"));
    }
}
