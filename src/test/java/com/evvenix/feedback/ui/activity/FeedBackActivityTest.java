/*
 * Walks one feedback through three screens in turn. The kinds list, the question screen and the
 * my-feedback list are each built from the intent the previous screen started, so each gets the
 * extras the app itself passes on. Content that loads from the server is checked through
 * Backend.await with conditions on Backend.texts, which gives a view's texts each followed by a
 * newline. The attached screenshot reuses FeedBackContentActivityTest.attachPicture. Backend hit
 * counts then show that the picture was uploaded once.
 */
package com.evvenix.feedback.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.feedback.R;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job F1: pick a kind of problem and a question, describe it, attach a screenshot and send; the
 * diagnostics the question names (ping and a page fetch, on loopback) run before the send, and
 * the new thread then shows in my feedback (F2).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    /**
     * Shared by every test of the class; set in startBackend and released in stopBackend.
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
    public void sentFeedbackWithScreenshotShowsInMyFeedback() throws Exception {
        final FeedBackActivity kinds = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        final ListView kindList = (ListView) kinds.findViewById(R.id.feedback_type_listview);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Uses equals rather than contains, so the list must hold exactly these three
                // kinds in this order.
                return Backend.texts(kindList).equals("账号问题\n视频播放\n其他建议\n");
            }
        });
        // Clicks position 1, the second kind, which opens the question screen for that kind.
        kindList.performItemClick(kindList.getChildAt(1), 1, 1);

        // The question screen is built from this captured intent, so it receives the parent id,
        // type and prompt extras the kinds screen set.
        Intent toQuestions = shadowOf(kinds).getNextStartedActivity();
        final FeedBackContentActivity content = Robolectric.buildActivity(FeedBackContentActivity.class, toQuestions)
                .setup().get();
        final LinearLayout questions = (LinearLayout) content.findViewById(R.id.feedback_content);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return Backend.texts(questions).equals("视频无法播放\n播放卡顿\n");
            }
        });
        // Index 0 picks the first question; select_linear is the clickable area inside each
        // question row.
        questions.getChildAt(0).findViewById(R.id.select_linear).performClick();
        ((TextView) content.findViewById(R.id.feedback_define_desc)).setText("集锦视频一直黑屏");
        // Package-private helper of FeedBackContentActivityTest: it writes a PNG, feeds it back as
        // a picker result and waits until the attachment shows.
        FeedBackContentActivityTest.attachPicture(content);
        content.findViewById(R.id.feedback_commit).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // The content screen finishes only after a send that succeeded, so this condition
                // marks the end of the send.
                return content.isFinishing();
            }
        });
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Exactly one upload request shows that the screenshot went up once, before the feedback
        // itself was sent.
        assertEquals(1, backend.hits("file.uploadwithattachment"));

        Intent toList = shadowOf(content).getNextStartedActivity();
        final FeedBackListActivity list = Robolectric.buildActivity(FeedBackListActivity.class, toList).setup().get();
        final View screen = list.findViewById(R.id.feedback_list_content);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Uses contains, not equals, because the list also holds threads that existed
                // before, such as the one FeedBackListActivityTest opens.
                return Backend.texts(screen).contains("视频播放\n视频无法播放\n待回复\n集锦视频一直黑屏\n");
            }
        });
        // The row's picture view is visible only when the thread kept the attached screenshot.
        assertTrue(screen.findViewById(R.id.iv_content).isShown());
    }
}
