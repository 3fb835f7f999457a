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
                return columns.getTopicList() != null && columns.getTopicList().getSize() == 6;
            }
        });
        // the two lol columns of the user: "LPL 战报" and "版本攻略", newest first
        assertEquals("Uzi 谈伤病：会尽快回到赛场", columns.getTopicList().getItem(0).getTitle());
        ListView list = columns.getListView();
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(first), first, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("11", open.getStringExtra("topic_id"));

        columns.getView().findViewById(R.id.column_personal).performClick();
        assertEquals(ColumnPersonalActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        columns.getView().findViewById(R.id.column_manager).performClick();
        assertEquals(ColumnManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
