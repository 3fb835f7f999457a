/*
 * Tests the news article page against a shared BackendServer. In the first test a logged-in user
 * on Wi-Fi opens article "4" and the test waits for its texts. It reads the loaded HTML and drives
 * the page's JavaScript bridge to start the video. Favourite and share are checked through server
 * hit counts, and the comment count must start the comment page. The second test opens an article
 * id the server refuses and expects a retry view plus the server's toast.
 */
package com.evvenix.module.sns.news;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvenix.module.sns.R;
import com.evvenix.testing.Backend;
import com.evvenix.ui.JSCallHelper_new;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job N3: a news article opened from a feed shows its title, column and content, its related
 * news and comment count; its video plays on a tap in the page; favourite and share reach the
 * server; the comment count opens the article's comments. An article the server refuses shows
 * the server's message and a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    /**
     * One server shared by both tests; hit counts add up across them.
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
    public void articleShowsContentRelatedNewsAndPlaysFavouritesSharesAndOpensComments() throws Exception {
        // Logs in first, so favourite and share run as that user.
        RecommendFragmentTest.logIn("13800000001", "123456");
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network and the storage permissions are set before the activity is
        // built, so the page sees them from its first lifecycle call.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("topic_id", "4").putExtra("game", "lol").putExtra("pos", 3);
        final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        final View page = detail.findViewById(R.id.root_layout);
        // All four texts must be on the page together: title, column, related news and the comment
        // count of zero.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String shown = Backend.texts(page);
                return shown.contains("IG vs FPX 精彩集锦") && shown.contains("LPL 战报")
                        && shown.contains("Uzi 谈伤病：会尽快回到赛场") && shown.contains("评论 0");
            }
        });
        // The WebView is added to webview_container at runtime; it is taken as the container's
        // first child.
        WebView web = (WebView) ((ViewGroup) detail.findViewById(R.id.webview_container)).getChildAt(0);
        // The article body reaches the WebView through loadDataWithBaseURL, so its HTML is checked
        // there.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("IG 与 FPX 的比赛集锦"));

        // the page's video block, tapped, starts the player
        JSCallHelper_new bridge = (JSCallHelper_new) shadowOf(web).getJavascriptInterface("androidInterface");
        // Calls the "androidInterface" bridge as the page's script would, with the video block's
        // id, offset and height, and expects 0 back.
        assertEquals(0, bridge.callNative("videoClick", "{\"dataId\":\"4\",\"y\":120,\"height\":800}"));
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the video container becomes visible, which shows the player started.
                return detail.findViewById(R.id.video_container).getVisibility() == View.VISIBLE;
            }
        });

        detail.findViewById(R.id.fav_view).performClick();
        detail.findViewById(R.id.news_rl_sina).performClick();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Favourite and share must each reach the server exactly once; both are awaited
                // together because either request may finish first.
                return backend.hits("userfav.add") == 1 && backend.hits("competition.dailyshare") == 1;
            }
        });

        detail.findViewById(R.id.comment_count).performClick();
        // The comment count must start NewsCommentsActivity with this article's id.
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewsCommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("4", comments.getStringExtra(NewsCommentsActivity.EXTRA_NEWS_ID));
    }

    @Test
    public void anArticleTheServerRefusesShowsItsMessageAndARetry() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("topic_id", "999").putExtra("game", "lol");
        final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The retry view may not exist until the load fails, so null is checked first;
                // isShown also requires every ancestor to be visible.
                View retry = detail.findViewById(R.id.global_retry_loading);
                return retry != null && retry.isShown();
            }
        });
        // The toast must carry the server's refusal message.
        assertEquals("内容不存在或已删除", ShadowToast.getTextOfLatestToast());
    }
}
