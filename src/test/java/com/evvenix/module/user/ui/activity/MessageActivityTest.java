/*
 * Exercises the message center. After signing in it waits for the list fragment's rows and checks
 * the banner total and each row's unread mark. It then opens each row and checks which activity
 * the row starts for a result. Opening the reply row clears its mark; the test then runs the reply
 * screen, backs out of it, hands its result to the center and waits for the total to drop. The
 * helpers row, mark and open find a row by its title text, read its count badge and click it,
 * working only on the rows currently laid out in the list.
 */
package com.evvenix.module.user.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.activity.AdminMessagesActivity;
import com.evvenix.module.sns.topic.activity.MatchNoticeListActivity;
import com.evvenix.module.sns.topic.activity.TopicMessagesActivity;
import com.evvenix.module.user.ui.fragment.MessageFragment;
import com.evvenix.testing.Backend;
import com.evvenix.testing.SignIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job U12: my message center lists the reply messages, the assistant and the match notices with
 * their unread marks; a row opens its message screen, and what was read there is no longer
 * counted when the screen returns.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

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
    public void showsTheThreeKindsWithUnreadMarksAndForgetsWhatWasRead() throws Exception {
        SignIn.as("13800000001", "123456");
        MessageActivity center = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // The fragment is looked up by the tag my_message; if no fragment has that tag, the lookup
        // gives null and this line throws.
        final ListView list = ((MessageFragment) center.getSupportFragmentManager().findFragmentByTag("my_message")).getListView();
        // More than three children must be laid out before any row is read, because row throws
        // when a kind is missing.
        Backend.await(() -> list.getChildCount() > 3);
        TextView title = (TextView) center.findViewById(R.id.banner_title);
        // The banner total 8 is the sum of the three marks checked below: 4 + 3 + 1.
        assertEquals("我的消息(8)", title.getText().toString());
        assertEquals("4", mark(list, "话题消息"));
        assertEquals("3", mark(list, "小助手"));
        assertEquals("1", mark(list, "赛事提醒"));

        assertEquals(AdminMessagesActivity.class.getName(), open(center, list, "小助手").intent.getComponent().getClassName());
        assertEquals(MatchNoticeListActivity.class.getName(), open(center, list, "赛事提醒").intent.getComponent().getClassName());
        // The reply row is opened last so that its result can be returned to the center further
        // down.
        ShadowActivity.IntentForResult replies = open(center, list, "话题消息");
        assertEquals(TopicMessagesActivity.class.getName(), replies.intent.getComponent().getClassName());
        // The reply mark hides as soon as the row is opened, before the reply screen has loaded
        // anything; mark returns null for a badge that is not visible.
        Backend.await(() -> mark(list, "话题消息") == null);

        // reading the replies marks them read; back in the center they are no longer counted
        TopicMessagesActivity screen = Robolectric.buildActivity(TopicMessagesActivity.class, replies.intent).setup().get();
        // The reply screen loads its messages asynchronously, so the test waits for a known sender
        // name anywhere in its window.
        Backend.await(() -> Backend.texts(screen.getWindow().getDecorView()).contains("刀塔老李"));
        // The back key ends the reply screen, which sets the result code and intent read on the
        // next line.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Delivered by hand, since Robolectric does not pass a child's result to the center.
        shadowOf(center).receiveResult(replies.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // The total drops from 8 to 4: the four replies have been read, leaving the assistant's 3
        // plus the match notice's 1.
        Backend.await(() -> "我的消息(4)".equals(title.getText().toString()));
        assertEquals(null, mark(list, "话题消息"));
        assertEquals("3", mark(list, "小助手"));
    }

    /**
     * Searches only the children currently attached to the list, so a row scrolled out of view is
     * not found; children without a title view are skipped.
     */
    private static View row(ListView list, String kind) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.msg_title);
            if (title != null && kind.equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Throws rather than returning null, so that a missing kind fails the test with its name.
        throw new AssertionError("no row " + kind);
    }

    /** The unread mark of a row, null when none shows. */
    private static String mark(ListView list, String kind) {
        TextView mark = (TextView) row(list, kind).findViewById(R.id.msg_count_tip);
        // Any visibility other than VISIBLE, including INVISIBLE and GONE, counts as no mark.
        return mark.getVisibility() == View.VISIBLE ? mark.getText().toString() : null;
    }

    private static ShadowActivity.IntentForResult open(MessageActivity center, ListView list, String kind) {
        View row = row(list, kind);
        // The position and id are taken from the list so that the item click gets the same
        // arguments a real tap would pass.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Lets pending work run before the test asks which activity was started.
        Backend.pass(50);
        // Consumes the next started-for-result entry, so each call of open returns the intent of
        // its own click.
        return shadowOf(center).getNextStartedActivityForResult();
    }
}
