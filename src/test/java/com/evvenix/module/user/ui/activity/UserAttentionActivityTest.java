/*
 * Follows a team from the "more" screen and unfollows another team from the follow list, then
 * checks both changes through AttentionDao2 and a freshly built list. The test first waits for the
 * list to show a team already followed, then opens "more" from the menu. It waits until the game
 * page keyed lol has its team list laid out, taps a team's follow button and waits until the store
 * holds that team's id. It then taps the unfollow control on the followed team, waits until that
 * id is gone, and rebuilds the screen to see the new state. The helpers shows and item find a
 * laid-out child by its texts.
 */
package com.evvenix.module.user.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvenix.attention.database.AttentionDao2;
import com.evvenix.module.user.R;
import com.evvenix.module.user.ui.fragment.GameEsportsFragment;
import com.evvenix.testing.Accounts;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job U10: my follows: follow a team from a game's tab of "more", unfollow one in the list; the
 * server and attention.db keep the change and the list shows it next time.
 */
@RunWith(RobolectricTestRunner.class)
public class UserAttentionActivityTest {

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
    public void followFromAGameTabAndUnfollowFromTheList() throws Exception {
        Accounts.logIn("13800000001", "123456");
        final UserAttentionActivity mine = Robolectric.buildActivity(UserAttentionActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) mine.findViewById(R.id.recycler_user_attention);
        // The list loads asynchronously, so the test waits until the already followed team is laid
        // out.
        Backend.await(shows(list, "EDward Gaming"));

        shadowOf(mine).clickMenuItem(R.id.menu_dynamic_add);
        // "More" is started for a result, and its intent is used to build that screen.
        Intent toMore = shadowOf(mine).getNextStartedActivityForResult().intent;
        final AttentionMoreActivity more = Robolectric.buildActivity(AttentionMoreActivity.class, toMore).setup().get();
        // A one-element array lets the anonymous Callable store the list it finds, since it can
        // only capture effectively final locals.
        final RecyclerView[] lolTeams = new RecyclerView[1];
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The fragments are searched again on every poll because pages and their views are
                // created after the activity starts.
                for (Fragment page : more.getSupportFragmentManager().getFragments()) {
                    // getView is checked for null because a fragment can be added before its view
                    // exists; the page is told apart by its GAME_PAGE_KEY argument.
                    if (page instanceof GameEsportsFragment && page.getView() != null
                            && "lol".equals(page.getArguments().getString(GameEsportsFragment.GAME_PAGE_KEY))) {
                        lolTeams[0] = (RecyclerView) page.getView().findViewById(R.id.recycler_team);
                    }
                }
                // Done only once the page has been found and the wanted team's row is laid out.
                return lolTeams[0] != null && item(lolTeams[0], "Royal") != null;
            }
        });
        // The button inside the team's row follows that team.
        item(lolTeams[0], "Royal").findViewById(R.id.imgbtn_esports_item).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Success is read from the local attention store, which must now hold the newly
                // followed team under its id.
                return AttentionDao2.existsByUserId("3002");
            }
        });

        // The control on the followed team's row unfollows it, after which its id must leave the
        // store.
        item(list, "EDward Gaming").findViewById(R.id.img_click).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AttentionDao2.existsByUserId("3001");
            }
        });

        // A new screen instance loads the list again, so what it shows comes from the stored state
        // rather than from the old views.
        UserAttentionActivity again = Robolectric.buildActivity(UserAttentionActivity.class).setup().get();
        RecyclerView newList = (RecyclerView) again.findViewById(R.id.recycler_user_attention);
        Backend.await(shows(newList, "Royal Never Give Up"));
        // The unfollowed team is gone, while a team followed before the test still shows.
        assertFalse(Backend.texts(newList).contains("EDward Gaming"));
        assertTrue(Backend.texts(newList).contains("Meiko"));
    }

    /**
     * Wraps item as a wait condition for Backend.await, true once a child with the name is laid
     * out.
     */
    private static Callable<Boolean> shows(final RecyclerView list, final String name) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return item(list, name) != null;
            }
        };
    }

    /**
     * Returns the first attached child whose Backend.texts result contains name, so rows that are
     * not laid out are never seen.
     */
    private static View item(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Backend.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        // null tells the callers to keep waiting.
        return null;
    }
}
