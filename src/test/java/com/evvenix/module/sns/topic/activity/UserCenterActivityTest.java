/*
 * Drives another user's profile screen under Robolectric against a backend server that is started
 * before the class's tests and stopped after them. Each test signs in, builds the profile of user
 * 10002 through open(), which returns only once a post is on screen, and then works the screen
 * through its toolbar menu with menu(). It checks views, started intents and how often the server
 * was asked. Both tests share the one server, so its request counts cover every call made in the
 * class so far.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.tim.Activity.ChatNewActivity;
import com.evvenix.module.sns.topic.fragment.UserCenterFragment;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job T15: another user's profile shows the user's info and posts; I can unfollow (asked first,
 * as we follow each other) and follow again, open a chat with him, and blacklist him, which
 * closes the profile, and take him off the blacklist again.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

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
    public void showsInfoAndPostsFollowsAndOpensTheChat() throws Exception {
        SignIn.as("13800000001", "123456");
        UserCenterActivity profile = open();
        String texts = Backend.texts(profile.getWindow().getDecorView());
        // The collected text doubles as the failure message, so a miss shows what the screen did
        // render.
        assertTrue(texts, texts.contains("刀塔十年老玩家") && texts.contains("动态 ·共2条") && texts.contains("感觉 FPX 中野更强一些。"));
        View follow = profile.findViewById(R.id.layout_attention);
        // The follow button starts hidden because the two accounts already follow each other.
        assertEquals(View.GONE, follow.getVisibility());

        // we follow each other: unfollowing asks first
        menu(profile, UserCenterFragment.TYPE_ATTENTION);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog unfollows; await polls because the request and the view update
        // finish asynchronously.
        Backend.await(() -> follow.getVisibility() == View.VISIBLE);
        follow.performClick();
        // Following again must hide the button and reach the server as exactly one
        // user.setuserattention request.
        Backend.await(() -> follow.getVisibility() == View.GONE && backend.hits("user.setuserattention") == 1);

        menu(profile, UserCenterFragment.TYPE_CHAT);
        // The chat item starts ChatNewActivity directly, and the shadow hands back the intent it
        // recorded with the other user's id and nickname.
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatNewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10002", chat.getStringExtra(ChatNewActivity.EXTRA_USER_ID));
        assertEquals("刀塔老李", chat.getStringExtra(ChatNewActivity.EXTRA_NICKNAME));
    }

    @Test
    public void blacklistingClosesTheProfileAndCanBeUndone() throws Exception {
        SignIn.as("13800000001", "123456");
        UserCenterActivity profile = open();
        menu(profile, UserCenterFragment.TYPE_BLACK);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A confirmed blacklist finishes the profile, so the test waits for isFinishing to turn
        // true.
        Backend.await(profile::isFinishing);

        UserCenterActivity again = open();
        Toolbar bar = (Toolbar) again.findViewById(R.id.id_toolbar);
        // A newly built profile must read the blacklist back, shown by the item's title turning to
        // the removal text; the null check keeps the lambda from failing while the menu is still
        // being filled.
        Backend.await(() -> bar.getMenu().findItem(UserCenterFragment.TYPE_BLACK) != null
                && "移出黑名单".equals(bar.getMenu().findItem(UserCenterFragment.TYPE_BLACK).getTitle().toString()));
        assertNull("no chat with a blacklisted user", bar.getMenu().findItem(UserCenterFragment.TYPE_CHAT));
        assertEquals("the follows between us are cancelled", View.VISIBLE, again.findViewById(R.id.layout_attention).getVisibility());
        // The test confirms no dialog here; the chat item coming back shows the removal took
        // effect, and the profile stays open.
        bar.getMenu().performIdentifierAction(UserCenterFragment.TYPE_BLACK, 0);
        Backend.await(() -> bar.getMenu().findItem(UserCenterFragment.TYPE_CHAT) != null);
        assertTrue(!again.isFinishing());
    }

    /** The profile of 刀塔老李, as an avatar opens it (route toMy 1), once filled. */
    private static UserCenterActivity open() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("user_id", "10002");
        UserCenterActivity profile = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class).putExtras(extras)).setup().get();
        Backend.await(() -> Backend.texts(profile.getWindow().getDecorView()).contains("感觉 FPX 中野更强一些。"));
        return profile;
    }

    /**
     * Waits until the toolbar menu holds the item and fires it as a tap would. It then calls
     * Backend.pass(100) so that whatever it starts, such as a dialog or an activity, exists before
     * the caller looks for it.
     */
    private static void menu(UserCenterActivity profile, int item) throws Exception {
        Toolbar bar = (Toolbar) profile.findViewById(R.id.id_toolbar);
        Backend.await(() -> bar.getMenu().findItem(item) != null);
        bar.getMenu().performIdentifierAction(item, 0);
        Backend.pass(100);
    }
}
