/*
 * Signs in, builds MatchNoticeListActivity, and reads the first data row of the ListView inside
 * its PullToRefreshListView. The row's title is checked, its root_view is clicked, and the started
 * intent must be for SportDetailActivity with match_id 3. That intent then builds the match
 * screen, which must come to show EDG.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.match.activity.SportDetailActivity;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.testing.Backend;
import com.evvenix.testing.SignIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job T12: the match notices tell of my reminded matches that have started; a notice opens its
 * match.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchNoticeListActivityTest {

    /**
     * Shared by the class; started before the test and stopped after it.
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
    public void listsStartedRemindedMatchesAndOpensOne() throws Exception {
        // Sign-in comes before the screen, so the notices listed are this account's.
        SignIn.as("13800000001", "123456");
        MatchNoticeListActivity screen = Robolectric.buildActivity(MatchNoticeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MatchNoticeListActivity.class)).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Needs a child past the headers, since getChildAt below would return null if only headers
        // were laid out.
        Backend.await(() -> list.getChildCount() > list.getHeaderViewsCount());
        View notice = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("EDG VS IG 比赛已开始", ((TextView) notice.findViewById(R.id.tv_match_title)).getText().toString());

        // The click goes to root_view inside the row rather than through performItemClick on the
        // list.
        notice.findViewById(R.id.root_view).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(SportDetailActivity.class.getName(), opened.getComponent().getClassName());
        // match_id is read as a String extra, so the expected value is "3".
        assertEquals("3", opened.getStringExtra("match_id"));
        // Built from the captured intent, so the match screen receives the same extras.
        SportDetailActivity match = Robolectric.buildActivity(SportDetailActivity.class, opened).setup().get();
        // Waits for EDG to appear anywhere in the text under the decor view.
        Backend.await(() -> Backend.texts(match.getWindow().getDecorView()).contains("EDG"));
    }
}
