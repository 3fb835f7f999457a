/*
 * Opens the favourites screen with the extras the personal tab passes and waits for both
 * favourites to render past the header views. It checks that the post row starts the post detail
 * and that the article row starts the news page and loads that article. Finally it finishes the
 * screen and reads the result code the screen set.
 */
package com.evvenix.module.sns.topic.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.testing.Backend;
import com.evvenix.testing.SignIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job T14: my favourites, newest first; a favourite post opens the post, a favourite article the
 * article.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTopicActivityTest {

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
    public void listsMyFavouritesAndOpensEach() throws Exception {
        SignIn.as("13800000001", "123456");
        // as the personal tab's "my favourites" row opens it
        Bundle extras = new Bundle();
        extras.putString("type", "fav");
        extras.putString("user_id", "10001");
        extras.putString("count", "2");
        UserTopicActivity screen = Robolectric.buildActivity(UserTopicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserTopicActivity.class).putExtras(extras)).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Index of the first real row; every child index below is offset by it.
        int first = list.getHeaderViewsCount();
        // Waits for the two favourites that the assertions below read.
        Backend.await(() -> list.getChildCount() >= first + 2);
        assertTrue(Backend.texts(list.getChildAt(first)).contains("新版本哪个英雄最强？"));
        assertTrue(Backend.texts(list.getChildAt(first + 1)).contains("新版本改动解读：打野装备大调整"));

        // The first row is a post, so its click carries the post's id as topic_id.
        list.performItemClick(list.getChildAt(first), first, 0);
        Intent post = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("102", post.getStringExtra("topic_id"));

        // The second row is an article; only its target class is checked here, and the news page
        // is then built from the recorded intent to prove it loads that article.
        list.performItemClick(list.getChildAt(first + 1), first + 1, 0);
        Intent article = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        NewsDetailActivity news = Robolectric.buildActivity(NewsDetailActivity.class, article).setup().get();
        Backend.await(() -> Backend.texts(news.getWindow().getDecorView()).contains("新版本改动解读：打野装备大调整"));

        // leaving hands the caller an OK result
        screen.finish();
        // Finishing alone must produce RESULT_OK, with no other step by the test.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
