/*
 * Logs in, opens the my-feedback list and waits for the thread from the backend, with its kind,
 * question, reply status and description. It then clicks that thread and checks the intent that
 * opens the conversation. logIn drives the app's own login screen and is shared with
 * FeedBackChatActivityTest.
 */
package com.evvenix.feedback.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evvenix.feedback.R;
import com.evvenix.module.user.account.LoginActivity;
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
 * Job F2: my feedback lists the threads I sent with their kind and whether support replied; a
 * thread opens its conversation (F3).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackListActivityTest {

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
    public void listsMyThreadsAndOpensOne() throws Exception {
        logIn("13800000001", "123456");
        final FeedBackListActivity list = Robolectric.buildActivity(FeedBackListActivity.class).setup().get();
        // The rows sit in the android.R.id.list inside feedback_list, not in feedback_list itself.
        final ListView threads = ((ListView) list.findViewById(R.id.feedback_list).findViewById(android.R.id.list));
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return Backend.texts(threads).contains("视频播放\n视频无法播放\n已回复\nLPL 集锦视频打不开\n");
            }
        });
        // Header rows come first, so the first thread sits at the index equal to the header count.
        // The same index is passed as its position.
        View row = threads.getChildAt(threads.getHeaderViewsCount());
        threads.performItemClick(row, threads.getHeaderViewsCount(), 0);

        Intent toChat = shadowOf(list).getNextStartedActivity();
        assertEquals(FeedBackChatActivity.class.getName(), toChat.getComponent().getClassName());
        // These three extras are the ones FeedBackChatActivityTest.open builds by hand.
        assertEquals("1", toChat.getStringExtra(FeedBackChatActivity.EXTRA_FEEDBACK_ID));
        assertEquals("视频播放 - 视频无法播放", toChat.getStringExtra(FeedBackChatActivity.EXTRA_QUESTION_TYPE));
        assertEquals("1", toChat.getStringExtra(FeedBackChatActivity.EXTRA_QUESTION_STATUS));
    }

    /** Logs in through the app's login screen. */
    static void logIn(String phone, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.evvenix.module.user.R.id.accountInput)).setText(phone);
        ((EditText) login.findViewById(com.evvenix.module.user.R.id.passwordInput)).setText(password);
        login.findViewById(com.evvenix.module.user.R.id.loginBtn).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // The login screen finishes only after a login that succeeded, so a wrong password
                // leaves this wait unmet.
                return login.isFinishing();
            }
        });
    }
}
