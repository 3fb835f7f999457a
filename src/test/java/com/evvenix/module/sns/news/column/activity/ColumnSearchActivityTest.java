/*
 * Searches all columns for a keyword while logged in and checks which columns come back. Before
 * assertions run, the test waits until both expected titles are listed. It then subscribes to one
 * result through its add button and waits for its count to update. Finally it clicks that row and
 * checks the captured intent for the column detail screen and its id.
 */
package com.evvenix.module.sns.news.column.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.news.RecommendFragmentTest;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * Job N9: the column search of all columns finds the followed games' columns that hold the
 * keyword, subscribes to one and opens one.
 */
@RunWith(RobolectricTestRunner.class)
public class ColumnSearchActivityTest {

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
    public void searchFindsColumnsSubscribesAndOpensOne() throws Exception {
        // Resets the column cache singletons so the search does not start from subscriptions left
        // by another test class.
        ColumnManagerActivityTest.freshColumnCache();
        RecommendFragmentTest.logIn("13800000001", "123456");
        ColumnSearchActivity search = Robolectric.buildActivity(ColumnSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edittext)).setText("赛");
        search.findViewById(R.id.search_btn).performClick();
        // The rows belong to the ListView that the pull-to-refresh wrapper holds, not to the
        // wrapper itself.
        final ListView list = (ListView) ((PullToRefreshListView) search.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Backend.texts(list).contains("LPL 战报") && Backend.texts(list).contains("刀塔前线");
            }
        });
        // a column of a game not followed is not found
        assertFalse(Backend.texts(list).contains("CS 赛事速递"));

        // The same add action as in the manager test: on the search result, one click subscribes
        // to the column.
        row(list, "刀塔前线").findViewById(R.id.add).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row is looked up again on each poll because redrawing the list may replace
                // its child views.
                return Backend.texts(row(list, "刀塔前线")).contains("761");
            }
        });
        // Exactly one subscribe request reached the backend for the click.
        assertEquals(1, backend.hits("competition.subscribecolumn"));

        View dota = row(list, "刀塔前线");
        // performItemClick needs the list position; getPositionForView maps the attached child
        // back to it.
        list.performItemClick(dota, list.getPositionForView(dota), 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(ColumnDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3", open.getStringExtra("column_id"));
    }

    /**
     * Like the manager test's helper, but over a ListView's attached children; a row out of view
     * raises the AssertionError.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Backend.texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }
}
