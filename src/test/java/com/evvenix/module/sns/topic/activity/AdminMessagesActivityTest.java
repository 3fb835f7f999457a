/*
 * Runs as a guest, with no sign-in, through the message center MessageActivity, whose first data
 * row is the assistant group with an unread mark of 3. Clicking that row yields a
 * started-for-result intent, which is replayed into AdminMessagesActivity. Pressing back and
 * feeding that screen's result to the center clears the mark, and a newly built center shows none
 * either. The same intent then builds a second assistant screen; its delete menu, once confirmed,
 * leaves only the empty text, and a third screen still shows no announcements. texts collects the
 * screen's text, waitForGroup finds the center's list, and mark reads its badge.
 */
package com.evvenix.module.sns.topic.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.user.ui.activity.MessageActivity;
import com.evvenix.module.user.ui.fragment.MessageFragment;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job T11: the assistant's announcements, read by a guest from the message center: what was read
 * is remembered on the device (the center shows no unread mark again), and clearing removes the
 * announcements for good.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminMessagesActivityTest {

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
    public void listsAnnouncementsRemembersTheLastReadAndClears() throws Exception {
        // No sign-in precedes this, so the center is opened as a guest.
        MessageActivity center = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ListView groups = waitForGroup(center);
        // mark returns the visible badge text as the unread count, or null when the badge is
        // hidden.
        assertEquals("3", mark(groups));

        // Passing the header count as the position targets the first data row, the assistant
        // group.
        groups.performItemClick(groups.getChildAt(groups.getHeaderViewsCount()), groups.getHeaderViewsCount(), 0);
        // The for-result record keeps the intent, so the same intent can be handed to
        // receiveResult and reused to build later screens.
        ShadowActivity.IntentForResult started = shadowOf(center).getNextStartedActivityForResult();
        AdminMessagesActivity assistant = Robolectric.buildActivity(AdminMessagesActivity.class, started.intent).setup().get();
        Backend.await(() -> texts(assistant).contains("请文明发言") && texts(assistant).contains("EDG 2:1 击败 RNG"));

        // Only the ACTION_DOWN of back is dispatched; the result code and intent the screen has
        // set are then passed to the center by hand through receiveResult.
        assistant.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(center).receiveResult(started.intent, shadowOf(assistant).getResultCode(), shadowOf(assistant).getResultIntent());
        Backend.await(() -> mark(groups) == null);
        // remembered: the center opened again shows the announcements read
        assertEquals(null, mark(waitForGroup(Robolectric.buildActivity(MessageActivity.class).setup().get())));

        // Reuses the first intent; the read state stored above is already in place, as the second
        // center showed.
        AdminMessagesActivity again = Robolectric.buildActivity(AdminMessagesActivity.class, started.intent).setup().get();
        Backend.await(() -> texts(again).contains("请文明发言"));
        Toolbar bar = (Toolbar) again.findViewById(R.id.id_toolbar);
        // Waits until menu_delete is in the toolbar menu, since performIdentifierAction does
        // nothing for an absent id.
        Backend.await(() -> bar.getMenu().findItem(R.id.menu_delete) != null);
        bar.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        // The latest dialog is cast to the framework android.app.AlertDialog here, unlike the
        // support AlertDialog used for the blacklist confirmation, so that is the type it must be.
        Backend.pass(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The empty text 暂无消息 can be seen because texts includes the pull view's own text, not
        // only the rows.
        Backend.await(() -> texts(again).contains("暂无消息"));
        assertTrue(!texts(again).contains("请文明发言"));

        AdminMessagesActivity reopened = Robolectric.buildActivity(AdminMessagesActivity.class, started.intent).setup().get();
        // Adds a count of at least 4 hits on competition.commonmessage, so the empty text is
        // checked only after that many requests reached the backend, not before the reopened
        // screen has loaded.
        Backend.await(() -> backend.hits("competition.commonmessage") >= 4 && texts(reopened).contains("暂无消息"));
        assertTrue(!texts(reopened).contains("请文明发言"));
    }

    /** The texts of every row of the screen's list, and its empty view when that shows. */
    private static String texts(AdminMessagesActivity screen) {
        // Starts from the text of the whole pull view, including its empty view, then adds every
        // adapter item by calling getView with no recycled view, so items not laid out count too;
        // a null adapter adds nothing.
        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list);
        ListView list = pull.getRefreshableView();
        StringBuilder texts = new StringBuilder(Backend.texts(pull));
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.append(Backend.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts.toString();
    }

    /** The message center's list once its one group for a guest, the assistant, shows. */
    private static ListView waitForGroup(MessageActivity center) throws Exception {
        // The fragment is found by its tag my_message, and its list is returned only once 小助手
        // appears in the list's text.
        ListView list = ((MessageFragment) center.getSupportFragmentManager().findFragmentByTag("my_message")).getListView();
        Backend.await(() -> Backend.texts(list).contains("小助手"));
        return list;
    }

    private static String mark(ListView groups) {
        // Reads the first row below the headers and fails with an exception if no such child is
        // laid out; returns null when the badge is not VISIBLE.
        TextView mark = (TextView) groups.getChildAt(groups.getHeaderViewsCount()).findViewById(R.id.msg_count_tip);
        return mark.getVisibility() == View.VISIBLE ? mark.getText().toString() : null;
    }
}
