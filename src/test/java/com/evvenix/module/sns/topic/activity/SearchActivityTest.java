/*
 * Builds the search screen with the extras the feed passes, then searches three ways: with an
 * empty box, with a picked suggestion and with a typed keyword. Each time it waits for the pager's
 * pages to fill. Pages are reached by the tags FragmentPagerAdapter gives its fragments. The last
 * search opens a result and checks which post the detail screen is asked for.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.fragment.SquareFragment;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * Job T5: the search screen as the feed opens it (SquareFragment: the default keyword and its
 * hint); searching fills the pages of posts, matches, teams, players and anchors; a keyword of the
 * search package is suggested while typing and searched when picked; a post found opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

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
    public void defaultKeywordAndPickedSuggestionSearchEveryPage() throws Exception {
        Bundle extras = new Bundle();
        // ADVER becomes the box's hint, and KEY becomes the keyword searched when nothing is
        // typed.
        extras.putString(SquareFragment.ADVER, "EDG 最新战报");
        extras.putString(SquareFragment.KEY, "EDG");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtras(extras);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText input = (EditText) search.findViewById(R.id.search_edit_text);
        assertEquals("EDG 最新战报", input.getHint().toString());

        // searching with nothing typed searches the default keyword
        search.findViewById(R.id.search_text_btn).performClick();
        // Searching with an empty box also writes the default keyword into it.
        assertEquals("EDG", input.getText().toString());
        // One search fills every page: page 0 has the post, page 2 a match for the keyword, and
        // page 1 the no-result text naming the keyword.
        Backend.await(() -> page(search, 0).contains("EDG 这波让一追二太强了") && page(search, 2).contains("EDward Gaming")
                && page(search, 1).contains("没有找到与\"EDG\"相关的内容"));

        input.setText("d");
        ListView suggestions = (ListView) search.findViewById(R.id.search_recycler_view);
        // Typing one letter leaves exactly one suggestion line.
        Backend.await(() -> Backend.texts(suggestions).equals("dota2\n"));
        shadowOf(suggestions).performItemClick(0);
        // Picking the suggestion searches it, so the pages now show results for dota2: page 1 has
        // a hit and page 4 the empty text.
        Backend.await(() -> page(search, 1).contains("DOTA2 国际邀请赛") && page(search, 4).contains("没有找到与\"dota2\"相关的内容"));

        input.setText("EDG");
        search.findViewById(R.id.search_text_btn).performClick();
        Backend.await(() -> page(search, 0).contains("EDG 这波让一追二太强了"));
        // Clicking the post's row starts TopicDetailActivity for post 101.
        pageView(search, 0).findViewById(R.id.search_result_item).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("topic_id"));
    }

    private static View pageView(SearchActivity search, int position) {
        // The tag has the form android:switcher:<pager id>:<position>; findFragmentByTag gives
        // null for a page the pager has not created yet.
        return search.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.search_view_pager + ":" + position).getView();
    }

    /**
     * All the text of one page, as Backend.texts joins it.
     */
    private static String page(SearchActivity search, int position) {
        return Backend.texts(pageView(search, position));
    }
}
