/*
 * Tests a column's page against a shared BackendServer. After resetting the column cache and
 * logging in, the test opens column "3" of "dota2". It waits for at least three articles and a
 * loaded cover, then checks the name, the subscriber count and that the button starts unselected.
 * Tapping the button must select it and raise the count by one. Tapping an article row must start
 * NewsDetailActivity with that article's id.
 */
package com.evvenix.module.sns.news.column.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.module.sns.news.RecommendFragmentTest;
import com.evvenix.module.sns.widget.PullToRefreshRecyclerView2;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job N10: a column's page, opened as my columns opens one, shows the column with its blurred
 * cover, its articles and the user's subscription; the button subscribes and an article opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ColumnDetailActivityTest {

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
    public void columnShowsArticlesCoverAndSubscription() throws Exception {
        // Calls the column manager test's cache helper before logging in, so this page starts from
        // the same column state as that test.
        ColumnManagerActivityTest.freshColumnCache();
        RecommendFragmentTest.logIn("13800000001", "123456");
        // The extras are the game and the column id, as my columns sends them.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ColumnDetailActivity.class)
                .putExtra("game", "dota2").putExtra("column_id", "3");
        final ColumnDetailActivity column = Robolectric.buildActivity(ColumnDetailActivity.class, open).setup().get();
        // The articles are in the RecyclerView held by the pull-to-refresh wrapper.
        final RecyclerView articles = ((PullToRefreshRecyclerView2) column.findViewById(R.id.recyclerView)).getRecyclerView();
        final ImageView cover = (ImageView) column.findViewById(R.id.image_header_bg);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the article list and the cover image, since they load separately.
                return articles.getAdapter().getItemCount() >= 3 && cover.getDrawable() != null;
            }
        });
        final TextView count = (TextView) column.findViewById(R.id.column_detail_sub_count);
        assertEquals("刀塔前线", ((TextView) column.findViewById(R.id.column_detail_name)).getText().toString());
        // The count shows the number followed by the word for subscriptions; an unselected button
        // means the user is not yet subscribed.
        assertEquals("760订阅", count.getText().toString());
        assertTrue(Backend.texts(articles).contains("LGD 零封 VG 晋级胜者组决赛"));
        final View button = column.findViewById(R.id.column_detail_add);
        assertFalse(button.isSelected());

        button.performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Subscribing must select the button and raise the count by one, from 760 to 761.
                return button.isSelected() && "761订阅".equals(count.getText().toString());
            }
        });

        // Only rows that are currently laid out are searched; each one holding the title is
        // clicked.
        for (int i = 0; i < articles.getChildCount(); i++) {
            if (Backend.texts(articles.getChildAt(i)).contains("新版本更新汇总")) {
                articles.getChildAt(i).performClick();
            }
        }
        Intent article = shadowOf(column).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        // The article opened must be "6", the id of the clicked title.
        assertEquals("6", article.getStringExtra("topic_id"));
    }
}
