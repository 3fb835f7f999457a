/*
 * Walks the personal tab of the main screen. Logged out, the friends-feed row starts the login
 * screen for a result; after sign-in, the same row starts the friends feed. The test then reads
 * the feed fragment's loaded posts and checks them by id and order.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.Intent;
import android.view.View;

import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.module.sns.topic.bean.FeedsBean;
import com.evvenix.module.sns.topic.fragment.FriendDynamicFragment;
import com.evvenix.testing.Backend;
import com.evvenix.testing.SignIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job T3: from the personal tab a logged-in user opens the friends feed, the posts of the users
 * and accounts followed.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFriendDynamicActivityTest {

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
    public void personalTabOpensThePostsOfTheFollowedAfterLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // select2 is the bottom-bar tab with the personal page; Backend.pass lets the tab switch
        // settle before its rows are looked up.
        main.findViewById(com.evvenix.corelib.R.id.select2).performClick();
        Backend.pass(100);
        View friends = main.findViewById(com.evvenix.module.user.R.id.friend_dynamic_lab);
        friends.performClick();
        // Logged out, the row asks for a login through startActivityForResult instead of opening
        // the feed.
        assertEquals("com.evvenix.module.user.account.LoginActivity",
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        SignIn.as("13800000001", "123456");
        // The wait ends once the tab shows the expected profile text, so the second tap happens
        // after the tab has reacted to the sign-in.
        Backend.await(() -> Backend.texts(main.findViewById(com.evvenix.corelib.R.id.select2).getRootView()).contains("电竞小王"));
        friends.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(UserFriendDynamicActivity.class.getName(), open.getComponent().getClassName());

        UserFriendDynamicActivity feed = Robolectric.buildActivity(UserFriendDynamicActivity.class, open).setup().get();
        View page = feed.getWindow().getDecorView();
        Backend.await(() -> Backend.texts(page).contains("本周的五杀合集"));
        // The feed fragment is found by its tag, and its loaded posts are read through getFeeds.
        FriendDynamicFragment list = (FriendDynamicFragment) feed.getSupportFragmentManager().findFragmentByTag("friend_dynamic");
        StringBuilder ids = new StringBuilder();
        // Each id is followed by a space, which is why the expected string ends in one.
        for (FeedsBean post : list.getFeeds()) {
            ids.append(post.getId()).append(' ');
        }
        // 刀塔老李's posts and the commentator's, newest first; none of the user's own
        assertEquals("109 106 105 102 ", ids.toString());
    }
}
