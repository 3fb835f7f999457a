/*
 * Drives the match comments activity first signed out, then signed in. Signed out, send must start
 * the login activity. Signed in, the test dismisses a comment's long-press menu, picks a supported
 * team in the comment bar, posts, and waits for the comment and the support tip, checking that one
 * support request reached the backend. It then likes a row and checks its count, and copies and
 * reports a comment through the long-press popup. open() builds a fresh activity from fixed
 * extras, and the second build is the one made after signing in.
 */
package com.evvenix.module.sns.match.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.activity.ReporterActivity;
import com.evvenix.module.user.account.LoginActivity;
import com.evvenix.testing.Backend;
import com.evvenix.testing.SignIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job M8: a match's comments, opened from my comments with the extras that list puts in:
 * posting needs a login; logged in, a comment with a supported team is posted and shown, a
 * comment is liked, copied and reported.
 */
@RunWith(RobolectricTestRunner.class)
public class UserMatchCommentActivityTest {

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
    public void postsLikesCopiesAndReportsMatchComments() throws Exception {
        UserMatchCommentActivity comments = open();
        final RecyclerView list = (RecyclerView) comments.findViewById(R.id.recyclerview);
        shows(list, "这场比赛太精彩了！");
        ((EditText) comments.findViewById(R.id.edittext)).setText("RNG 下一场加油");
        comments.findViewById(R.id.sendBtn).performClick();
        // Signed out, send does not post; the next started activity is read straight from the
        // shadow.
        assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

        SignIn.as("13800000001", "123456");
        // A new activity is built after signing in instead of reusing the first one.
        comments = open();
        final RecyclerView mine = (RecyclerView) comments.findViewById(R.id.recyclerview);
        final View bar = comments.findViewById(R.id.commentBar);
        // a menu closed without a choice leaves the next comment a comment, not a reply
        shows(mine, "这场比赛太精彩了！");
        row(mine, "这场比赛太精彩了！").performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // Tapping the hint brings the team choice into the bar, and a team name is awaited before
        // the second team is picked.
        bar.findViewById(R.id.comment_hint).performClick();
        shows(bar, "RNG");
        bar.findViewById(R.id.teamTwo).performClick();
        ((EditText) comments.findViewById(R.id.edittext)).setText("RNG 下一场加油");
        comments.findViewById(R.id.sendBtn).performClick();
        shows(mine, "RNG 下一场加油");
        final TextView tip = (TextView) bar.findViewById(R.id.support_tip);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已支持".contentEquals(tip.getText());
            }
        });
        // hits counts the backend's requests for that method, so exactly one support call was
        // made.
        assertEquals(1, backend.hits("competition.supportmatchteam"));

        // a like counts at once on the row
        View row = row(mine, "RNG 加油");
        // The row's first line is its like count, which is empty before the like and reads 1 after
        // the tap.
        assertTrue(Backend.texts(row).startsWith("\n刀塔老李\n"));
        row.findViewById(R.id.up_count).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row is looked up again on each poll, because the list may rebind its views
                // after the update.
                return Backend.texts(row(mine, "RNG 加油")).startsWith("1\n刀塔老李\n");
            }
        });

        // copy and report from a comment's menu
        row = row(mine, "这场比赛太精彩了！");
        row.performLongClick();
        // getLatestPopupWindow returns the menu that the long click just opened.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) comments.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("这场比赛太精彩了！", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A second long click opens a fresh menu for the report choice.
        row.performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.report).performClick();
        Intent report = shadowOf(comments).getNextStartedActivity();
        assertEquals(ReporterActivity.class.getName(), report.getComponent().getClassName());
        // The report screen gets the comment's text in the report_content extra.
        assertEquals("这场比赛太精彩了！", report.getStringExtra("report_content"));
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Backend.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Unlike the polling helpers in the other tests, this row() does not scroll, so a row that
        // is off screen fails at once.
        throw new AssertionError("no row " + text);
    }

    private static UserMatchCommentActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMatchCommentActivity.class);
        intent.putExtra("topic_id", "1");
        intent.putExtra("match_id", "1");
        intent.putExtra("ext_game", "lol");
        // The extras are fixed: topic 1 and match 1 for lol, with last_id -9 as the comments list
        // passes it.
        intent.putExtra("last_id", "-9");
        return Robolectric.buildActivity(UserMatchCommentActivity.class, intent).setup().get();
    }

    private static void shows(final View view, final String text) throws Exception {
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Backend.texts(view).contains(text);
            }
        });
    }
}
