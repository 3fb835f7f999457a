/*
 * Follows the path from the main screen's personal tab to the follower and following lists. The
 * test waits for the follower counter and opens the follower list through the counter's label. It
 * waits for both followers to appear, taps the follow control on one row and waits for its label
 * to switch. It then opens the following list and waits for that user to appear there. The helper
 * opened skips other started activities until it reaches the list screen, and row looks up a
 * laid-out row by its texts.
 */
package com.evvenix.module.user.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.module.user.R;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.testing.Accounts;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job U15: my followers from the personal tab's counter; following one back marks the row, and
 * my followings then list the user.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFanAndAttentionActivityTest {

    /**
     * Started once for the class and stopped after it.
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
    public void followersListedAndOneFollowedBack() throws Exception {
        Accounts.logIn("13800000001", "123456");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab with id select2 holds the follower and following counters that are read below.
        main.findViewById(com.evvenix.corelib.R.id.select2).performClick();
        // The counter arrives asynchronously; 2 matches the two followers awaited in the list.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(((TextView) main.findViewById(R.id.user_fans)).getText().toString());
            }
        });
        // The follower list is built from the intent that the fans label started.
        UserFanAndAttentionActivity fans = Robolectric.buildActivity(UserFanAndAttentionActivity.class,
                opened(main, R.id.user_fans_lab)).setup().get();
        // The pull-to-refresh wrapper holds the ListView that the rows are searched in.
        final ListView list = ((PullToRefreshListView) fans.findViewById(R.id.user_fan_list)).getRefreshableView();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, "CS小白") != null && row(list, "刀塔老李") != null;
            }
        });
        final TextView operate = (TextView) row(list, "CS小白").findViewById(R.id.operate);
        // Before the tap, the row offers to follow.
        assertEquals(fans.getString(R.string.attention), operate.getText().toString());
        operate.performClick();
        final String followed = fans.getString(R.string.attentioned);
        // The row is looked up again on every poll because the list may rebuild its rows after the
        // change.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View again = row(list, "CS小白");
                return again != null && followed.equals(((TextView) again.findViewById(R.id.operate)).getText().toString());
            }
        });

        // The same activity class is opened from the following label, and its intent decides which
        // list it shows.
        UserFanAndAttentionActivity followings = Robolectric.buildActivity(UserFanAndAttentionActivity.class,
                opened(main, R.id.user_follows_lab)).setup().get();
        final ListView followingList = ((PullToRefreshListView) followings.findViewById(R.id.user_fan_list)).getRefreshableView();
        // The user who was followed back must now appear in the following list.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(followingList, "CS小白") != null;
            }
        });
    }

    /** The screen the personal tab's counter label opens. */
    private static Intent opened(MainActivity main, int label) {
        main.findViewById(label).performClick();
        // A click may have started other activities before the list screen, so intents are taken
        // one at a time.
        Intent next = shadowOf(main).getNextStartedActivity();
        // Skips intents for other activities until one targets the list screen; if none does,
        // getNextStartedActivity returns null and this line throws.
        while (!UserFanAndAttentionActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Returns the first attached child whose Backend.texts result contains name, or null so that a
     * wait can keep polling.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Backend.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
