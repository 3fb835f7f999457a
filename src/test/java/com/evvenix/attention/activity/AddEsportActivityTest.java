/*
 * Drives the followed-games flow end to end. Preferences are seeded with two followed and two
 * unfollowed games, and MainActivity is built against the test backend. The "+" click yields
 * AddEsportActivity's start-for-result intent, and the lists are edited through their view holders
 * and the drag callback. The result is then fed back to MainActivity by hand. Home tabs are read
 * before and after the edit, and MatchCenterActivity is built last to check that its tabs follow
 * the same order.
 */
package com.evvenix.attention.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.evvenix.attention.R;
import com.evvenix.attention.adapter.AddedGameAdapter;
import com.evvenix.attention.adapter.NotAddedGameAdapter;
import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.module.sns.match.activity.MatchCenterActivity;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job A11: from the home tab's "+", the followed games are removed, added and reordered; the home
 * tabs and the match center's tabs then follow the new order.
 */
@RunWith(RobolectricTestRunner.class)
public class AddEsportActivityTest {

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
    public void managedGamesSetTheHomeAndMatchTabs() throws Exception {
        // as the first-run guide leaves them: lol and dota2 followed
        RuntimeEnvironment.getApplication().getSharedPreferences("AddedGame", Context.MODE_PRIVATE).edit()
                .putString("added", "[{\"game\":\"lol\",\"full_name\":\"英雄联盟\"},{\"game\":\"dota2\",\"full_name\":\"DOTA2\"}]")
                .putString("not_added", "[{\"game\":\"csgo\",\"full_name\":\"CS:GO\"},{\"game\":\"hs\",\"full_name\":\"炉石传说\"}]")
                .commit();
        // The "+" button is waited for rather than looked up at once, because the home content is
        // filled while the backend's replies arrive.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.image_add) != null;
            }
        });
        // The three leading tabs stay in place; the followed games come after them in the order
        // stored under "added".
        assertEquals("[视频, 推荐, 订阅, 英雄联盟, DOTA2]", tabs(main));

        main.findViewById(R.id.image_add).performClick();
        // The request is kept, because its intent is reused below to hand the manage screen's
        // result back to main.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(40, request.requestCode);
        // The controller is kept so the manage screen can be paused once it has finished.
        ActivityController<AddEsportActivity> controller = Robolectric.buildActivity(AddEsportActivity.class, request.intent).setup();
        final AddEsportActivity manage = controller.get();
        final RecyclerView added = (RecyclerView) manage.findViewById(R.id.list_added);
        final RecyclerView notAdded = (RecyclerView) manage.findViewById(R.id.list_not_added);
        // Both lists must have laid out two rows each, matching the two entries seeded per list,
        // before their holders are used.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return added.getChildCount() == 2 && notAdded.getChildCount() == 2;
            }
        });

        // remove lol, add CS:GO, then drag CS:GO above DOTA2
        ((AddedGameAdapter.AddedGameViewHolder) holder(added, 0)).deleteView.performClick();
        Backend.pass(100);
        // The removed game moves to the top of the not-added list, which shifts CS:GO from
        // position 0 to position 1; the add click below relies on that index.
        assertEquals("英雄联盟\nCS:GO\n炉石传说\n", Backend.texts(notAdded));
        ((NotAddedGameAdapter.NotAddedGameViewHolder) holder(notAdded, 1)).addView.performClick();
        Backend.pass(100);
        // After the add, the followed list reads DOTA2, CS:GO; calling the drag callback's onMove
        // with the holder at 1 onto the holder at 0 swaps them to CS:GO, DOTA2 without a touch
        // gesture.
        manage.addedDragCallback.onMove(added, holder(added, 1), holder(added, 0));
        Backend.pass(500);
        assertEquals("CS:GO\nDOTA2\n", Backend.texts(added));

        manage.finish();
        controller.pause();
        // The result code and data are copied from the finished screen's shadow into main through
        // receiveResult, together with the original request's intent.
        shadowOf(main).receiveResult(request.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        Backend.pass(100);
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        // Only the game tabs change, and they now follow the edited followed list.
        assertEquals("[视频, 推荐, 订阅, CS:GO, DOTA2]", tabs(main));

        // the match center: followed games first, then the others shown in matches
        MatchCenterActivity center = Robolectric.buildActivity(MatchCenterActivity.class).setup().get();
        Backend.pass(100);
        // The game that was unfollowed above now comes after the followed ones.
        assertEquals("[CS:GO, DOTA2, 英雄联盟]", tabs(center));
    }

    /**
     * This is used only after an await or pass, because findViewHolderForLayoutPosition gives null
     * for a row that is not laid out.
     */
    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        return list.findViewHolderForLayoutPosition(position);
    }

    /**
     * A tab with a custom view is read from that view's texts, trimmed; any other tab is read from
     * its plain text.
     */
    private static String tabs(Activity activity) {
        TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tabOnTop);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            titles.add(tab.getCustomView() == null ? String.valueOf(tab.getText()) : Backend.texts(tab.getCustomView()).trim());
        }
        return titles.toString();
    }
}
