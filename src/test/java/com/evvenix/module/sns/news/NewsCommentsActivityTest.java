/*
 * Tests the article comment page against one BackendServer shared by the class. The logged-in test
 * posts, likes, copies, reports and deletes comments and counts the server hits each action
 * causes. The logged-out test checks that sending and liking start LoginActivity and send nothing.
 * A third test checks that the article page's own list holds replies. The helpers work together:
 * open builds the page from extras; position finds a comment by its CommentBean content; row
 * scrolls to that comment and returns its view; menu long-presses that row and clicks an entry in
 * the latest popup; shows builds await conditions for a text appearing or disappearing.
 */
package com.evvenix.module.sns.news;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.activity.ReporterActivity;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.user.account.LoginActivity;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job N4: an article's comment page, opened from its detail page, lists its comments and their
 * replies (as the detail page's list does); a logged-in user posts one, likes one, copies and
 * reports one and deletes their own. Logged out, sending and liking ask for login first.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsCommentsActivityTest {

    /**
     * Hit counters on this server add up across all tests of the class, because it is only started
     * once.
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
    public void listsPostsLikesCopiesReportsAndDeletesComments() throws Exception {
        // a privileged user: this page lets only them delete, their own comments included
        RecommendFragmentTest.logIn("13800000001", "123456");
        // Logged in as the account above, article "1" must show its top-level comments and the
        // reply as separate rows.
        final NewsCommentsActivity page = open("1");
        final ListView list = (ListView) ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Waits for the first comment, which shows the first page has loaded, before checking the
        // other rows directly.
        Backend.await(shows(list, "RNG 下次一定能赢回来", true));
        assertTrue(Backend.texts(list).contains("EDG 稳了"));
        // a reply is a row of its own
        assertTrue(Backend.texts(list).contains("一场比赛说明不了什么"));

        ((EditText) page.findViewById(R.id.comment_edittext)).setText("决赛见");
        // Waiting for the new text in the list confirms that the send request finished and the
        // list was reloaded.
        page.findViewById(R.id.comments_send).performClick();
        Backend.await(shows(list, "决赛见", true));

        // The row is looked up again after each change, because the list can rebind its child
        // views when data changes.
        row(list, "EDG 稳了").findViewById(R.id.up_count).performClick();
        // Passes as soon as any text in the row contains "1", such as the like count rising to
        // one.
        Backend.await(shows(row(list, "EDG 稳了"), "1", true));
        // The like must cause exactly one competition.add request.
        assertEquals(1, backend.hits("competition.add"));

        menu(page, list, "RNG 下次一定能赢回来", R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy must put the comment's exact content on the primary clip.
        assertEquals("RNG 下次一定能赢回来", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        menu(page, list, "EDG 稳了", R.id.report);
        Intent report = shadowOf(page).getNextStartedActivity();
        assertEquals(ReporterActivity.class.getName(), report.getComponent().getClassName());
        // Report starts ReporterActivity with the comment's id as "targetId"; "2" is the id the
        // server gives this comment.
        assertEquals("2", report.getStringExtra("targetId"));

        menu(page, list, "决赛见", R.id.delete);
        // Delete first opens a confirmation dialog. The wait ends once that dialog has a positive
        // button, which is then clicked.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(android.R.id.button1) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The row must disappear after one post.delete request.
        Backend.await(shows(list, "决赛见", false));
        assertEquals(1, backend.hits("post.delete"));
    }

    @Test
    public void loggedOutSendingAndLikingAskForLogin() throws Exception {
        // A baseline is taken because earlier tests on the shared server may already have counted
        // comment posts.
        int sent = backend.hits("competition.comment");
        final NewsCommentsActivity page = open("5");
        final ListView list = (ListView) ((PullToRefreshListView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Backend.await(shows(list, "LGD 这状态可以的", true));

        ((EditText) page.findViewById(R.id.comment_edittext)).setText("路过");
        page.findViewById(R.id.comments_send).performClick();
        // Sending and liking while logged out must each start LoginActivity straight away.
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        row(list, "LGD 这状态可以的").findViewById(R.id.up_count).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Time passes before the count is compared, so any request that had been sent would
        // already have been counted.
        Backend.pass(500);
        assertEquals(sent, backend.hits("competition.comment"));
        assertFalse(Backend.texts(list).contains("路过"));
    }

    @Test
    public void theArticlePageListsRepliesToo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("topic_id", "1").putExtra("game", "lol");
        // On the article page the comment list is the android.R.id.list view inside
        // pull_refresh_list.
        final ListView list = (ListView) Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get()
                .findViewById(R.id.pull_refresh_list).findViewById(android.R.id.list);
        // Waits until the reply is among the adapter's items, whether or not it is on screen yet.
        Backend.await(() -> position(list, "一场比赛说明不了什么") >= 0);
        assertTrue(Backend.texts(row(list, "一场比赛说明不了什么")).contains("一场比赛说明不了什么"));
    }

    /** The comment page as the detail page's comment count opens it. */
    private static NewsCommentsActivity open(String newsId) {
        // The extras are the news id, the game and the normal mode, as the detail page's comment
        // count sends them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsCommentsActivity.class)
                .putExtra(NewsCommentsActivity.EXTRA_NEWS_ID, newsId).putExtra("game", "lol")
                .putExtra(NewsCommentsActivity.EXTRA_NEWS_MODE, NewsCommentsActivity.MODE_NORMAL);
        return Robolectric.buildActivity(NewsCommentsActivity.class, intent).setup().get();
    }

    /** Long-presses the comment's row and picks an entry of its popup. */
    private static void menu(NewsCommentsActivity page, ListView list, String comment, int entry) {
        row(list, comment).findViewById(R.id.root_view).performLongClick();
        // The latest popup window the application opened is taken as the one the long press
        // produced.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
    }

    /** The row of the comment, scrolled into view. */
    private static View row(ListView list, String comment) {
        // Throws when the comment is not in the adapter, so callers always get a real row.
        int i = position(list, comment);
        if (i < 0) {
            throw new AssertionError("no row " + comment);
        }
        list.setSelection(i);
        // A short pause lets the list lay out after setSelection before its children are read.
        Backend.pass(50);
        // Child indexes count from the first visible position. For example, item 12 with first
        // visible 10 is child 2.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** The comment's position in the list, -1 when it holds none. */
    private static int position(ListView list, String comment) {
        // Scans every adapter position, header positions included; items that are not CommentBean
        // are skipped and the first equal content wins.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof CommentBean && comment.equals(((CommentBean) item).getContent())) {
                return i;
            }
        }
        return -1;
    }

    private static Callable<Boolean> shows(final View view, final String text, final boolean shown) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True when the text's presence equals shown, so one helper waits for appearance
                // (true) or removal (false).
                return Backend.texts(view).contains(text) == shown;
            }
        };
    }
}
