/*
 * Drives one signed-in scenario through Robolectric against a backend server started once for the
 * class. A bare FragmentActivity hosts MessageFragment, and clicking the friend tab produces the
 * ContactsFragment whose list's first data row is checked and clicked. The profile intent captured
 * from that click is replayed into UserCenterActivity to blacklist the friend. BlackListActivity
 * is then built to see him listed, and the friend tab is entered again to see the friends data
 * emptied. The steps share the host activity, its fragments and the backend, so each later check
 * depends on the state the earlier steps left.
 */
package com.evvenix.module.sns.tim.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.tim.Activity.BlackListActivity;
import com.evvenix.module.sns.tim.Activity.ChatNewActivity;
import com.evvenix.module.sns.topic.activity.UserCenterActivity;
import com.evvenix.module.sns.topic.fragment.MessageFragment;
import com.evvenix.module.sns.topic.fragment.UserCenterFragment;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job I2: the friends tab of the message screen lists the users I follow who follow me back, each
 * opening a chat or his profile; the blacklist lists the users I blacklisted, who are then no
 * longer friends.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    /**
     * Set once before the test by startBackend and stopped after it by stopBackend, so the whole
     * scenario runs against one server.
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
    public void listsFriendsAndTheBlacklist() throws Exception {
        // Signs in before any screen is built; the friend data asserted below belongs to this
        // account.
        SignIn.as("13800000001", "123456");
        ActivityController<FragmentActivity> app = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = app.get();
        MessageFragment messages = new MessageFragment();
        // commitNow attaches the fragment synchronously, so getView below already returns its
        // view.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, messages).commitNow();
        messages.getView().findViewById(R.id.friend).performClick();
        // The child fragment is looked up with the friend string as its tag, so this cast depends
        // on the tab click above having added it under that tag.
        ContactsFragment friends = (ContactsFragment) messages.getChildFragmentManager().findFragmentByTag(host.getString(R.string.friend));
        ListView list = friends.getListView();
        // The condition needs both an adapter and a child past the header views, because
        // getChildAt(getHeaderViewsCount()) below reads the first data row and would return null
        // if only headers were laid out.
        Backend.await(() -> list.getAdapter() != null && list.getChildCount() > list.getHeaderViewsCount());
        View friend = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("刀塔老李", ((TextView) friend.findViewById(R.id.nickname)).getText().toString());
        assertEquals("刀塔十年老玩家", ((TextView) friend.findViewById(R.id.signature)).getText().toString());
        // Exactly one entry in the bean's data, so the row checked above is the whole friends
        // list.
        assertEquals(1, friends.getFriendListBean().getData().size());

        // The chat button and the row lead to different screens, and getNextStartedActivity
        // removes each intent it returns, so the two checks must keep this order.
        friend.findViewById(R.id.chatBtn).performClick();
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatNewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10002", chat.getStringExtra(ChatNewActivity.EXTRA_IM_ID));
        // performItemClick takes the adapter position with headers counted, so the header count is
        // the position of the first data row.
        list.performItemClick(friend, list.getHeaderViewsCount(), 0);
        Intent profile = shadowOf(host).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("10002", profile.getStringExtra("user_id"));

        // blacklisted from his profile, he leaves the friends and shows in the blacklist
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class, profile).setup().get();
        // The blacklist item is not assumed to be in the menu at setup; the wait for it comes
        // first because performIdentifierAction does nothing for an id that is not in the menu.
        Toolbar bar = (Toolbar) center.findViewById(R.id.id_toolbar);
        Backend.await(() -> bar.getMenu().findItem(UserCenterFragment.TYPE_BLACK) != null);
        bar.getMenu().performIdentifierAction(UserCenterFragment.TYPE_BLACK, 0);
        // The pause comes before ShadowDialog.getLatestDialog, which returns the most recently
        // shown dialog; its positive button confirms the blacklisting.
        Backend.pass(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The profile screen finishing is the point after which the blacklist is read.
        Backend.await(center::isFinishing);

        // Built with an empty Bundle as extras rather than with no extras at all.
        BlackListActivity blacklist = Robolectric.buildActivity(BlackListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlackListActivity.class).putExtras(new Bundle())).setup().get();
        // PullToRefreshListView wraps the real ListView, reached through getRefreshableView, whose
        // children and header count are read the same way as the friends list.
        ListView blocked = ((PullToRefreshListView) blacklist.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Backend.await(() -> blocked.getChildCount() > blocked.getHeaderViewsCount());
        assertEquals("刀塔老李", ((TextView) blocked.getChildAt(blocked.getHeaderViewsCount()).findViewById(R.id.nickname)).getText().toString());

        // Switching to the session tab and back makes the friend tab show again; the check below
        // reads the same friends fragment instance, so the tab must reuse it.
        messages.getView().findViewById(R.id.session).performClick();
        messages.getView().findViewById(R.id.friend).performClick();
        // Empty data shows that the blacklisted user is no longer a friend.
        Backend.await(() -> friends.getFriendListBean().getData().isEmpty());
        // Runs the host through the rest of its lifecycle so it does not outlive the test.
        app.pause().stop().destroy();
    }
}
