/*
 * Covers guide step 1 against the backend's game list. The first test waits for four rows and
 * checks that "next" starts out clickable. It unpicks the first two games and expects "next" to be
 * disabled. It then picks CS:GO, goes on to step 2, and reads back the picked and unpicked games
 * kept in preferences. The second test loads from a server that has been stopped and expects the
 * failure layout. It then points ApiConfig back at the live backend and uses retry to load the
 * list.
 */
package com.evvenix.esports;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.evvenix.attention.activity.GameListAdapter;
import com.evvenix.attention.bean.GameListBean;
import com.evvenix.base.ApiConfig;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job A2: the first guide step lists the served games with the first two picked; taps pick and
 * unpick, "next" is disabled while none is picked, and the picks are kept for step 2.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideGameActivyTest {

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
    public void picksOfTheServedGamesAreKeptForTheNextStep() throws Exception {
        ActivityController<GuideGameActivy> controller = Robolectric.buildActivity(GuideGameActivy.class).setup();
        GuideGameActivy guide = controller.get();
        RecyclerView list = (RecyclerView) guide.findViewById(R.id.recycler_games);
        // rowsShown counts laid-out row views, so the wait passes only once four rows are on
        // screen.
        Backend.await(rowsShown(list, 4));
        assertTrue(Backend.texts(list).startsWith("英雄联盟\n5v5 MOBA\nDOTA2\n5v5 MOBA\nCS:GO\nFPS\n炉石传说\n"));
        View next = guide.findViewById(R.id.nextStep);
        // "Next" is clickable from the start because the first two games arrive already picked.
        assertTrue(next.isClickable());

        // Tapping rows 0 and 1 unpicks the two default picks, leaving none picked; picking row 2
        // (CS:GO) enables "next" again.
        tapRow(list, 0);
        tapRow(list, 1);
        assertFalse("next is disabled with no game picked", next.isClickable());
        tapRow(list, 2);
        assertTrue(next.isClickable());

        next.performClick();
        assertEquals(GuideAttentionActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
        // After the pause, "added" holds only csgo, and "not_added" holds the other three in list
        // order.
        assertEquals("[csgo]", games("added"));
        assertEquals("[lol, dota2, hs]", games("not_added"));
    }

    @Test
    public void failedLoadShowsRetryAndRetryLoadsTheGames() throws Exception {
        // A backend started and stopped at once leaves an address nothing answers on, so the first
        // load is expected to fail.
        BackendServer down = Backend.start();
        down.stop();
        GuideGameActivy guide = Robolectric.buildActivity(GuideGameActivy.class).setup().get();
        final View failed = guide.findViewById(R.id.loading_fail_layout);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, guide.findViewById(R.id.layout_data).getVisibility());

        // Points requests back at the class's live backend before the retry.
        ApiConfig.setServer(backend.url());
        guide.findViewById(R.id.tv_btn_retry).performClick();
        Backend.await(rowsShown((RecyclerView) guide.findViewById(R.id.recycler_games), 4));
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.layout_data).getVisibility());
    }

    /**
     * Requires the row to be laid out; findViewHolderForAdapterPosition returns null for a row
     * that is not.
     */
    private static void tapRow(RecyclerView list, int position) {
        ((GameListAdapter.GameViewHolder) list.findViewHolderForAdapterPosition(position)).addButton.performClick();
    }

    /**
     * Parses the JSON array stored under the key and lists each game's id, in stored order.
     */
    private static String games(String key) {
        String json = org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences(GuideGameActivy.PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
        List<String> ids = new ArrayList<>();
        for (GameListBean.GameItemBean game : JSON.parseArray(json, GameListBean.GameItemBean.class)) {
            ids.add(game.getGame());
        }
        return ids.toString();
    }

    private static Callable<Boolean> rowsShown(final RecyclerView list, final int rows) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == rows;
            }
        };
    }
}
