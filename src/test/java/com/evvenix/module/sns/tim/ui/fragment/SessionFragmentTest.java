/*
 * Logs in through LoginActivity, hosts MessageFragment in a bare FragmentActivity, and reads the
 * session list inside the SessionFragment tagged with the message string. A peer then sends two
 * messages: the first while the host is paused and stopped, the second after it is started and
 * resumed. The row titled with the peer's nickname is checked for its last text and its count
 * badge, along with the notifications recorded by the shadow NotificationManager. Clicking that
 * row must start ChatNewActivity and hide its badge. The find, row and badge helpers locate rows
 * by their title view and read the badge only while it is visible.
 */
package com.evvenix.module.sns.tim.ui.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.base.AppContext;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.tim.Activity.ChatNewActivity;
import com.evvenix.module.sns.topic.fragment.MessageFragment;
import com.evvenix.module.user.account.LoginActivity;
import com.evvenix.testing.Backend;
import com.evvenix.testing.Peer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job I3: the session tab lists the message groups and the chats; a new message updates its
 * chat's row (last words, unread count) and, while the app is in the background, posts a
 * notification; the row opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionFragmentTest {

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
    public void newMessagesUpdateTheSessionsAndNotifyInTheBackground() throws Exception {
        // Must come before the host is built; logIn returns only after the user manager reports
        // logged in.
        logIn();
        ActivityController<FragmentActivity> app = Robolectric.buildActivity(FragmentActivity.class).setup();
        MessageFragment messages = new MessageFragment();
        app.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, messages).commitNow();
        // The list is the android.R.id.list view inside R.id.session_list; the lookup relies on
        // commitNow above having already created the child fragment's view.
        ListView list = ((SessionFragment) messages.getChildFragmentManager()
                .findFragmentByTag(app.get().getString(R.string.message))).getView().findViewById(R.id.session_list)
                .findViewById(android.R.id.list);
        // Rows are read only after a group title has appeared; row throws an AssertionError rather
        // than returning null when a title is missing.
        Backend.await(() -> Backend.texts(list).contains("赛事提醒"));
        assertEquals("4", badge(row(list, "话题消息")));

        // the app goes to the background; 刀塔老李 writes
        app.pause().stop();
        // Sent as 10002, the id the chat intent must carry below, while the row itself is found by
        // nickname.
        Peer.says("10002", "在吗");
        // Uses find, not row, inside the wait, because row would throw before the message has
        // arrived.
        Backend.await(() -> find(list, "刀塔老李") != null);
        View chat = row(list, "刀塔老李");
        assertEquals("在吗", ((TextView) chat.findViewById(R.id.msg_content)).getText().toString());
        // The first message gives a badge of 1 while the app is stopped.
        assertEquals("1", badge(chat));
        // The shadow manager lists every notification posted; one entry whose EXTRA_TEXT is the
        // message body shows the background message was notified.
        List<Notification> posted = shadowOf((NotificationManager) app.get().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("在吗", posted.get(0).extras.getString(NotificationCompat.EXTRA_TEXT));

        // back in front: the row counts on, no notification
        app.start().resume();
        Peer.says("10002", "晚上开黑？");
        // The badge must go from 1 to 2, and the row is looked up afresh each time instead of
        // reusing the earlier view.
        Backend.await(() -> "2".equals(badge(row(list, "刀塔老李"))));
        assertEquals("晚上开黑？", ((TextView) row(list, "刀塔老李").findViewById(R.id.msg_content)).getText().toString());
        // Still exactly one notification, so the second message, sent while resumed, added none.
        assertEquals(1, shadowOf((NotificationManager) app.get().getSystemService(Context.NOTIFICATION_SERVICE)).size());

        chat = row(list, "刀塔老李");
        // getPositionForView turns the child view into its adapter position, headers counted,
        // which is what performItemClick expects.
        list.performItemClick(chat, list.getPositionForView(chat), 0);
        Intent opened = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(ChatNewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("10002", opened.getStringExtra(ChatNewActivity.EXTRA_IM_ID));
        // null here means the badge is hidden, as badge returns it, not that its text is empty.
        Backend.await(() -> badge(row(list, "刀塔老李")) == null);
        app.pause().stop().destroy();
    }

    /** Logs in through the login screen, which then closes. */
    private static void logIn() throws Exception {
        // The login screen's views come from the user module's R class, not this module's.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(com.evvenix.module.user.R.id.accountInput)).setText("13800000001");
        ((EditText) login.get().findViewById(com.evvenix.module.user.R.id.passwordInput)).setText("123456");
        login.get().findViewById(com.evvenix.module.user.R.id.loginBtn).performClick();
        // Both must hold: logged in, and the login screen finishing, so the message screen is
        // built only after the login has completed.
        Backend.await(() -> AppContext.getInstance().getUserManager().isLoggedIn() && login.get().isFinishing());
        // Ends the login activity's lifecycle so it does not linger behind the message screen.
        login.pause().stop().destroy();
    }

    /**
     * Scans only the children currently laid out, not the adapter, so a row outside the visible
     * area is not found; children without msg_title are skipped, and null means no laid-out row
     * has exactly this title.
     */
    private static View find(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.msg_title);
            if (name != null && title.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Same search as find, but fails the test with the missing title in the message instead of
     * returning null.
     */
    private static View row(ListView list, String title) {
        View row = find(list, title);
        if (row == null) {
            throw new AssertionError("no row " + title);
        }
        return row;
    }

    /**
     * Returns the badge text only while it is VISIBLE; INVISIBLE and GONE both give null, which
     * the test reads as no unread count.
     */
    private static String badge(View row) {
        TextView badge = (TextView) row.findViewById(R.id.msg_count_tip);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }
}
