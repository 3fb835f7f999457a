/*
 * Two independent tests build album screens directly from intents that carry the extras an
 * entrance would put in them. The first builds AlbumListActivity for tag 1 of lol and checks the
 * order and filtering of the albums shown in AlbumListFragment. It then opens the first grid item
 * into AlbumDetailActivity and that album's first article into NewsDetailActivity. The second
 * builds AlbumDetailActivity for sub_id 6 and selects the last row twice, expecting the data rows
 * to grow from 8 to 12 and then a later article to appear.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListView;

import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.module.sns.topic.fragment.AlbumDetailFragment;
import com.evvenix.module.sns.topic.fragment.AlbumListFragment;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job T16: an album entrance of a game's feed opens the albums of its tag; an album opens its
 * articles, and an article its page. An album's articles page on after the last one shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumListActivityTest {

    /**
     * Shared by both tests; started before the first and stopped after the last.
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
    public void albumsOfATagOpenTheirArticles() throws Exception {
        // as the entrance "赛事专题" opens it (AlbumEntryAdapter, goto_type 1)
        Bundle bundle = new Bundle();
        bundle.putString("game", "lol");
        bundle.putString("type", "1");
        bundle.putString("title", "赛事专题");
        bundle.putString("tag_id", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumListActivity.class).putExtras(bundle);
        AlbumListActivity albums = Robolectric.buildActivity(AlbumListActivity.class, intent).setup().get();
        // The list fragment is found by its tag, AlbumListFragment.
        AlbumListFragment list = (AlbumListFragment) albums.getSupportFragmentManager().findFragmentByTag("AlbumListFragment");
        Backend.await(() -> Backend.texts(list.getView()).contains("五杀时刻"));
        String shown = Backend.texts(list.getView());
        // Compares indexOf to check order: LPL 春季赛专题 must come before 五杀时刻. A missing title gives
        // -1 and would also pass, so it is the wait above that makes sure 五杀时刻 is present.
        assertTrue(shown.indexOf("LPL 春季赛专题") < shown.indexOf("五杀时刻"));
        // TI 专题 must not be among tag 1's albums.
        assertFalse(shown.contains("TI 专题"));

        GridView grid = list.getGridView();
        // A GridView has no headers, so child 0 at position 0 is the first album.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = shadowOf(albums).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), open.getComponent().getClassName());

        AlbumDetailActivity album = Robolectric.buildActivity(AlbumDetailActivity.class, open).setup().get();
        AlbumDetailFragment articles = (AlbumDetailFragment) album.getSupportFragmentManager().findFragmentByTag("AlbumDetailFragment");
        ListView rows = articles.getListView();
        // the album's four articles, best ranked first
        Backend.await(() -> Backend.texts(articles.getView()).contains("Uzi 谈伤病：会尽快回到赛场\n\n英雄联盟\nIG vs FPX 精彩集锦"));
        // getCount includes headers and footers; subtracting both leaves the four data rows.
        assertEquals(4, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // 本周五杀合集 must not be among this album's articles.
        assertFalse(Backend.texts(articles.getView()).contains("本周五杀合集"));

        int first = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getChildAt(first), first, 0);
        Intent article = shadowOf(album).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        // Both extras are joined so that one assertion checks topic_id 11 and game lol together.
        assertEquals("11/lol", article.getStringExtra("topic_id") + "/" + article.getStringExtra("game"));
    }

    @Test
    public void anAlbumsArticlesPageOnAfterTheLastOneShown() throws Exception {
        // as an entrance of goto_type 3 opens an album (AlbumEntryAdapter)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
                .putExtra("game", "lol").putExtra("title", "全部战报").putExtra("sub_id", "6");
        AlbumDetailActivity album = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        ListView rows = ((AlbumDetailFragment) album.getSupportFragmentManager().findFragmentByTag("AlbumDetailFragment")).getListView();
        // 8 data rows make up the first page.
        Backend.await(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 8);
        // Selects the last data row, the index just before the footers; after this the count must
        // reach 12, with exactly two hits on competition.subjectlist, one per page.
        rows.setSelection(rows.getCount() - rows.getFooterViewsCount() - 1);
        // the next page: the articles after the last one shown (params[last_id])
        Backend.await(() -> rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 12);
        assertEquals(2, backend.hits("competition.subjectlist"));
        // A second selection at the new last row; this time the wait requires TI 十大精彩瞬间 instead of
        // a fixed count.
        rows.setSelection(rows.getCount() - rows.getFooterViewsCount() - 1);
        Backend.await(() -> Backend.texts(rows).contains("TI 十大精彩瞬间"));
    }
}
