/*
 * Opens the home tab's subscription page as a logged-in user and checks that it lists only the
 * articles of the user's columns. The test then opens one article, reached by scrolling the
 * ListView to its row, and checks the intent for the article id. Last, it clicks the page's two
 * header buttons and checks which screens they start. The fragment is taken from the pager's
 * adapter after the pager is moved to its page.
 */
package com.evvenix.module.sns.news.column.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.module.sns.news.RecommendFragmentTest;
import com.evvenix.module.sns.news.column.activity.ColumnManagerActivity;
import com.evvenix.module.sns.news.column.activity.ColumnPersonalActivity;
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
 * Job N6: the home tab's "订阅" page lists the newest articles of the user's columns and opens
 * one; its header leads to my columns and to all columns.
 */
@RunWith(RobolectricTestRunner.class)
public class ColumnFragmentTest {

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
    public void subscriptionPageListsTheColumnsArticles() throws Exception {
        RecommendFragmentTest.logIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.evvenix.corelib.R.id.select1).performClick();
        ViewPager pager = (ViewPager) RecommendFragmentTest.home(main).getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        final ColumnFragment columns = (ColumnFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Unlike the manager test, this waits for at least one item, since the titles are
                // read at once.
                return columns.getTopicList() != null && columns.getTopicList().getSize() > 0;
            }
        });
        // the articles of the user's two lol columns, "LPL 战报" and "版本攻略"
        String titles = "";
        // Holds the topic-list index of the article with id "11", or -1 while none is found; on
        // several matches the last one wins.
        int uzi = -1;
        for (int i = 0; i < columns.getTopicList().getSize(); i++) {
            titles += columns.getTopicList().getItem(i).getTitle() + "\n";
            uzi = "11".equals(columns.getTopicList().getItem(i).getId()) ? i : uzi;
        }
        assertTrue(titles, titles.contains("本周五杀合集") && titles.contains("EDG 2:1 击败 RNG，取得三连胜"));
        assertFalse(titles, titles.contains("LGD 零封 VG 晋级胜者组决赛"));
        ListView list = columns.getListView();
        // Topic-list index plus header rows gives the ListView position: index 3 with one header
        // is row 4.
        int row = uzi + list.getHeaderViewsCount();
        // setSelection scrolls the row into view; the 50 ms pass lets the list lay out before its
        // children are read.
        list.setSelection(row);
        Backend.pass(50);
        // getChildAt counts only attached children, so the first visible position is subtracted:
        // row 4 with first visible 2 is child 2.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("11", open.getStringExtra("topic_id"));

        // The header's two buttons start my columns and then all columns, each taken off the
        // started-activity queue in turn.
        columns.getView().findViewById(R.id.column_personal).performClick();
        assertEquals(ColumnPersonalActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        columns.getView().findViewById(R.id.column_manager).performClick();
        assertEquals(ColumnManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
