/*
 * Tests the home tab's feeds against a shared BackendServer. The feed at pager position 1 loads
 * eight rows with its banner. Paging to the end loads more and then shows the end-of-list text,
 * and refresh returns to eight rows. A like made on a post's detail page must show in the feed
 * once the detail result is handed back. The game feed at position 3 must show its album
 * entrances. A second test stops the server so the first load fails, restarts it and uses the
 * retry view. logIn and home are public so other test classes can reuse them.
 */
package com.evvenix.module.sns.news;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.activity.TopicDetailActivity;
import com.evvenix.module.user.account.LoginActivity;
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
 * Job N1: the home tab's recommend feed and per-game feeds, with the advert banner and album
 * entrances, paging to the end and refresh through the stand-in, and a like made on an item's
 * detail page showing as the item's new count when the user comes back. A first load the server
 * does not answer offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendFragmentTest {

    /**
     * Reassigned in the retry test, so stopBackend stops whichever server is running at that
     * point.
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
    public void feedsPageRefreshAndShowALikeMadeOnTheDetail() throws Exception {
        logIn("13800000001", "123456");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // select1 switches the main screen to the home tab that holds the feed pager.
        main.findViewById(com.evvenix.corelib.R.id.select1).performClick();
        final RecommendFragment all = page(main, 1);
        // rows also requires the loading flag to be cleared, so the first page is complete, not
        // just partly shown.
        Backend.await(rows(all, 8));
        assertEquals(View.VISIBLE, all.getView().findViewById(R.id.viewpager).getVisibility());
        assertTrue(((ViewGroup) all.getView().findViewById(R.id.vb)).getChildCount() > 0);

        // the end of the list asks for the next page, the last one of the followed games' feed
        ListView list = all.getListView();
        // Selects the last data row, skipping footers. For example, 10 positions with one footer
        // select position 8, which reaches the end and triggers the next page.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than eight items with loading finished means the second page was appended.
                return !all.loadingTopics && all.getTopicList().getData().size() > 8;
            }
        });
        // the short last page ends paging
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // That second page is expected to be short, so reaching its end shows the
                // end-of-list text instead of loading again.
                return !all.loadingTopics && Backend.texts(all.getListView()).contains("真的已经到底啦！");
            }
        });
        list.setSelection(0);
        // Refreshing from the top must return the feed to a single page of eight items.
        all.refreshList();
        Backend.await(rows(all, 8));

        // a post liked once; a like on its page shows as two when back
        int post = 0;
        // Walks the data to post "106". If that id is missing, get throws and fails the test.
        while (!"106".equals(all.getTopicList().getData().get(post).getId())) {
            post++;
        }
        // List positions count header rows before the data items.
        final int row = post + list.getHeaderViewsCount();
        list.setSelection(row);
        Backend.pass(50);
        // The click must start TopicDetailActivity; that intent is then used to build the detail
        // page by hand.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());
        final TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, open).setup().get();
        // The like button appears only after the detail page has loaded.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.findViewById(R.id.topic_up) != null;
            }
        });
        detail.findViewById(R.id.topic_up).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.hits("competition.add") == 1;
            }
        });
        // After the like request, time passes so the page can record the like before it finishes.
        // Its result intent is then handed back to the main activity, as happens on return.
        Backend.pass(500);
        detail.finish();
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = all.getListView();
                // The list is read afresh on each poll. The post's row must show two likes: the
                // one it had plus the new one.
                return Backend.texts(list.getChildAt(row - list.getFirstVisiblePosition())).contains("赞 2");
            }
        });

        // a game's own feed has that game's album entrances
        ((ViewPager) home(main).getView().findViewById(R.id.viewpager)).setCurrentItem(3);
        // Pager position 3 is a single game's feed; it also loads eight rows first.
        final RecommendFragment lol = page(main, 3);
        Backend.await(rows(lol, 8));
        final RecyclerView albums = (RecyclerView) lol.getView().findViewById(R.id.album_recyclerview);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The album list must have items and its layout must be on screen.
                return albums.getAdapter().getItemCount() > 0 && lol.getView().findViewById(R.id.album_layout).isShown();
            }
        });
    }

    @Test
    public void aFailedFirstLoadOffersARetryThatLoadsTheFeed() throws Exception {
        // With the server stopped, the first feed load cannot be answered, so the retry view must
        // appear.
        backend.stop();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.evvenix.corelib.R.id.select1).performClick();
        final RecommendFragment all = page(main, 1);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View retry = all.getView().findViewById(R.id.global_retry_loading);
                return retry != null && retry.isShown();
            }
        });
        // A new server is started and stored in the static field before retry is tapped, so the
        // retry load reaches it.
        backend = Backend.start();
        all.getView().findViewById(R.id.global_retry_loading).performClick();
        Backend.await(rows(all, 8));
    }

    /**
     * Logs in through the real login screen and returns once the screen finishes, which the login
     * flow does after success.
     */
    public static void logIn(String account, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.evvenix.module.user.R.id.accountInput)).setText(account);
        ((EditText) login.findViewById(com.evvenix.module.user.R.id.passwordInput)).setText(password);
        login.findViewById(com.evvenix.module.user.R.id.loginBtn).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    /**
     * Returns the first HomeFragment the main activity's fragment manager holds, or null when it
     * holds none.
     */
    public static HomeFragment home(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Waits until the pager adapter has more pages than position, then takes the fragment at that
     * position from the adapter.
     */
    private static RecommendFragment page(MainActivity main, final int position) throws Exception {
        final ViewPager pager = (ViewPager) home(main).getView().findViewById(R.id.viewpager);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter().getCount() > position;
            }
        });
        return (RecommendFragment) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
    }

    private static Callable<Boolean> rows(final RecommendFragment feed, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks that loading is done, the data holds exactly count items, and the list
                // adapter shows the same items plus headers and footers. For example, 8 items with
                // one header and one footer need 10 positions.
                return !feed.loadingTopics && feed.getTopicList() != null && feed.getTopicList().getData().size() == count
                        && feed.getListView().getAdapter().getCount() == count + feed.getListView().getHeaderViewsCount() + feed.getListView().getFooterViewsCount();
            }
        };
    }
}
