/*
 * Opens the reply messages screen while signed in and checks the newest message and that clicking
 * it opens the post it belongs to. It then clears all messages through the toolbar's delete item
 * and its confirm dialog. The clear is checked three ways: the server's truncate hit count, the
 * empty text on the same screen, and the empty text on a newly built screen. open waits for at
 * least three message rows past the list's headers before returning.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.content.DialogInterface;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job T10: the reply messages list others' comments on my posts and replies to my comments; a
 * message opens the post it was written on; clearing deletes every message shown, for good.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicMessagesActivityTest {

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
    public void listsRepliesOpensTheCommentedPostAndClears() throws Exception {
        SignIn.as("13800000001", "123456");
        TopicMessagesActivity screen = open();
        // The pull-to-refresh wrapper holds the real ListView, whose message rows come after its
        // headers.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The first row after the headers is the newest message.
        View newest = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("RNG 冠军！", ((TextView) newest.findViewById(R.id.reply_content)).getText().toString());

        newest.findViewById(R.id.root_view).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent is built into a real detail screen to see where its comments begin.
        TopicDetailActivity post = Robolectric.buildActivity(TopicDetailActivity.class, opened).setup().get();
        // The message belongs to post 104.
        assertEquals("104", opened.getStringExtra("topic_id"));
        // the post's comments start at the one the message is about
        Backend.await(() -> Backend.texts(post.getWindow().getDecorView()).contains("RNG 冠军！"));

        Toolbar bar = (Toolbar) screen.findViewById(R.id.id_toolbar);
        // Waits until the delete item exists in the toolbar menu before invoking it.
        Backend.await(() -> bar.getMenu().findItem(R.id.menu_delete) != null);
        // Invokes the item through the menu itself rather than by clicking a view.
        bar.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        Backend.pass(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both one truncate call and the empty-list text must appear.
        Backend.await(() -> backend.hits("notification.truncate") == 1 && Backend.texts(screen.getWindow().getDecorView()).contains("暂无消息"));
        assertTrue(!Backend.texts(screen.getWindow().getDecorView()).contains("RNG 冠军！"));

        // cleared on the server: the screen opened again lists nothing
        TopicMessagesActivity again = Robolectric.buildActivity(TopicMessagesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicMessagesActivity.class)).setup().get();
        // A new screen loads from the server again, so the empty list shows the messages were
        // cleared on the server and not only on the first screen.
        Backend.await(() -> Backend.texts(again.getWindow().getDecorView()).contains("暂无消息"));
    }

    private static TopicMessagesActivity open() throws Exception {
        TopicMessagesActivity screen = Robolectric.buildActivity(TopicMessagesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicMessagesActivity.class)).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // At least three message rows beyond the headers must be laid out before the test reads
        // them.
        Backend.await(() -> list.getChildCount() >= list.getHeaderViewsCount() + 3);
        return screen;
    }
}
