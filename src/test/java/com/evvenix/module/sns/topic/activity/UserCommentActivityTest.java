/*
 * Opens the comment list screen the way the personal tab's row does and waits for the backend's
 * data to fill the list. It then checks the newest row, and checks that tapping that row starts
 * the replies screen for its comment, which in turn loads that comment.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evvenix.module.sns.R;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job T13: my comments, newest first, each with what it answered; a reply to a comment opens
 * that comment's replies.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCommentActivityTest {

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
    public void listsMyCommentsAndOpensWhatWasCommentedOn() throws Exception {
        SignIn.as("13800000001", "123456");
        // as the personal tab's "my comments" row opens it
        Bundle extras = new Bundle();
        // All extras are strings: the list type, the owner's id and a count.
        extras.putString("type", "user_reply");
        extras.putString("user_id", "10001");
        extras.putString("count", "4");
        UserCommentActivity screen = Robolectric.buildActivity(UserCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserCommentActivity.class).putExtras(extras)).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Rows are counted past the list's header views, so the wait ends only when a real row
        // exists.
        Backend.await(() -> list.getChildCount() > list.getHeaderViewsCount());
        View newest = list.getChildAt(list.getHeaderViewsCount());
        String row = Backend.texts(newest);
        // The row shows both the comment and, after the other user's name, the text it answered.
        assertTrue(row, row.contains("第二局经济落后太多了") && row.contains("CS小白：第二局其实也有机会的"));

        // Clicking at the first position past the headers mimics a tap on that row.
        list.performItemClick(newest, list.getHeaderViewsCount(), 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(SecondCommentListActivity.class.getName(), opened.getComponent().getClassName());
        // The replies screen receives the comment id as a string extra.
        assertEquals("5", opened.getStringExtra("comment_id"));
        SecondCommentListActivity replies = Robolectric.buildActivity(SecondCommentListActivity.class, opened).setup().get();
        // Building the replies screen from the recorded intent proves the intent alone is enough
        // to load the comment.
        Backend.await(() -> Backend.texts(replies.getWindow().getDecorView()).contains("第二局经济落后太多了"));
    }
}
