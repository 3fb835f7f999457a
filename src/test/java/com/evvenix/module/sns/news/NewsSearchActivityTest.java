/*
 * Tests the news search page against a shared BackendServer. A keyword of spaces must show the
 * empty-keyword hint and send no search request. "RNG" must list three matching items. Clicking
 * the item with id "1" must start NewsDetailActivity with that id and the "lol" game. The item's
 * list position is found through the activity's topic list and then shifted by the header count.
 */
package com.evvenix.module.sns.news;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evvenix.module.sns.R;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job N2: the home tab's news search finds the items of the followed games that hold the keyword
 * and opens one; an empty keyword is refused without a request.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsSearchActivityTest {

    /**
     * One server for the class, started before the test and stopped after it.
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
    public void searchShowsMatchingItemsAndRefusesAnEmptyKeyword() throws Exception {
        final NewsSearchActivity search = Robolectric.buildActivity(NewsSearchActivity.class).setup().get();
        final PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.pull_refresh_list);

        ((EditText) search.findViewById(R.id.search_edittext)).setText("  ");
        search.findViewById(R.id.search_btn).performClick();
        // Time passes so that a request, if one had been sent, would already be counted before the
        // zero check.
        Backend.pass(500);
        assertTrue(Backend.texts(results).contains("关键词不能为空"));
        assertEquals(0, backend.hits("competition.searchtopic"));

        ((EditText) search.findViewById(R.id.search_edittext)).setText("RNG");
        search.findViewById(R.id.search_btn).performClick();
        final ListView list = (ListView) results.getRefreshableView();
        // Waits until all three expected titles appear in the results together.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String shown = Backend.texts(list);
                return shown.contains("EDG 2:1 击败 RNG，取得三连胜") && shown.contains("季后赛我站 RNG")
                        && shown.contains("今晚 RNG 对 FPX 谁赢？");
            }
        });

        // Keeps the last index whose id is "1"; row stays -1 when none is found.
        int row = -1;
        for (int i = 0; i < search.getTopicList().getSize(); i++) {
            if ("1".equals(((com.evvenix.module.sns.topic.bean.TopicBean) search.getTopicList().getItem(i)).getId())) {
                row = i;
            }
        }
        // Adapter positions count header rows, and child indexes also subtract the first visible
        // position. For example, row 2 with one header and first visible 0 gives child 3 and
        // position 3.
        list.performItemClick(list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition()),
                row + list.getHeaderViewsCount(), 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("topic_id"));
        assertEquals("lol", open.getStringExtra("game"));
    }
}
