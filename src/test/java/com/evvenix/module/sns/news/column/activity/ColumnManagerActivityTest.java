/*
 * Drives the all-columns manager against a backend that is started once for the class. The test
 * logs in and resets the column cache singletons, then clicks the add buttons of two recommended
 * columns and waits for each row's count text to change. It then opens my columns and the home
 * tab's third page to check that the result shows in both. Each wait polls a Callable through
 * Backend.await: shows builds one for a given text, and row finds a laid-out row by its visible
 * text.
 */
package com.evvenix.module.sns.news.column.activity;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.evvenix.attention.ColumnCache;
import com.evvenix.attention.database.AttentionDbHelper;
import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.news.RecommendFragmentTest;
import com.evvenix.module.sns.news.column.fragment.ColumnFragment;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job N8: all columns, the followed games' recommended ones first; a subscribe and an unsubscribe
 * there change the user's columns, which my columns (N7) and the subscription page (N6) then show.
 */
@RunWith(RobolectricTestRunner.class)
public class ColumnManagerActivityTest {

    /**
     * Shared by the class's tests: set before the first test runs and stopped after the last one.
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
    public void subscribingChangesMyColumnsAndTheSubscriptionPage() throws Exception {
        // This runs before any activity is built, so the singletons are created anew on their next
        // use and hold nothing from another test class in the same JVM.
        freshColumnCache();
        RecommendFragmentTest.logIn("13800000001", "123456");
        ColumnManagerActivity manager = Robolectric.buildActivity(ColumnManagerActivity.class).setup().get();
        final RecyclerView columns = (RecyclerView) manager.findViewById(R.id.activity_column_tab_content);
        // The list fills asynchronously, so the test waits for a known title before looking for
        // rows; row would otherwise throw on a list that is still empty.
        Backend.await(shows(columns, "刀塔前线"));
        assertTrue(Backend.texts(columns).contains("LPL 战报"));

        row(columns, "刀塔前线").findViewById(R.id.item_column_recommend_add).performClick();
        // The count text changes only after the server has answered, so this wait finishes the
        // first request before the second click is made.
        Backend.await(shows(columns, "订阅: 761"));
        row(columns, "版本攻略").findViewById(R.id.item_column_recommend_add).performClick();
        Backend.await(shows(columns, "订阅: 980"));

        ColumnPersonalActivity personal = Robolectric.buildActivity(ColumnPersonalActivity.class).setup().get();
        final View mine = personal.findViewById(R.id.root_fragment);
        Backend.await(shows(mine, "刀塔前线"));
        assertTrue(Backend.texts(mine).contains("LPL 战报"));
        // After its click, "版本攻略" is expected to be gone from my columns while the other two
        // remain.
        assertFalse(Backend.texts(mine).contains("版本攻略"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.evvenix.corelib.R.id.select1).performClick();
        ViewPager pager = (ViewPager) RecommendFragmentTest.home(main).getView().findViewById(R.id.viewpager);
        // The pager is moved to page 2 before the fragment is taken from its adapter, so that page
        // is the one shown and loading.
        pager.setCurrentItem(2);
        final ColumnFragment feed = (ColumnFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2);
        // Only waits for the list to exist; the assertions below read its content.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed.getTopicList() != null;
            }
        });
        // The titles are joined with newlines so that a failing assertion prints the whole list as
        // its message.
        String titles = "";
        for (int i = 0; i < feed.getTopicList().getSize(); i++) {
            titles += feed.getTopicList().getItem(i).getTitle() + "\n";
        }
        assertTrue(titles, titles.contains("LGD 零封 VG 晋级胜者组决赛"));
        assertFalse(titles, titles.contains("本周五杀合集"));
    }

    /** A fresh process: the column cache and its database hold nothing of earlier tests. */
    static void freshColumnCache() throws Exception {
        // Each class's private static "instance" field is set to null by reflection. A null target
        // is allowed because the field is static. If either class renames the field,
        // getDeclaredField throws NoSuchFieldException and every test that calls this fails.
        for (Class<?> holder : new Class<?>[]{ColumnCache.class, AttentionDbHelper.class}) {
            Field instance = holder.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Searches only the children currently attached to the RecyclerView, so a row scrolled out of
     * view is reported as missing through the AssertionError.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Backend.texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * The text is read again on each call, so Backend.await sees the view as it is at every poll
     * rather than at the time of creation.
     */
    private static Callable<Boolean> shows(final View view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Backend.texts(view).contains(text);
            }
        };
    }
}
