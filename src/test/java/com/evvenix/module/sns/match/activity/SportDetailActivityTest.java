/*
 * Opens the match detail activity twice, with the extras the schedule list passes. The first is a
 * finished match (id 1, status 2); its header, text cast, per-game results, news and comments are
 * checked, and the list is scrolled until the comments load. The second is a live match (id 3,
 * status 1); clicking its video view must start the web page activity at the stream's URL. open()
 * builds each activity, and shows() polls a view's texts through Backend.await.
 */
package com.evvenix.module.sns.match.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evvenix.module.sns.R;
import com.evvenix.report.ui.WebViewActivity;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job M7: a match's detail page, opened with the extras the schedule list puts in: a finished
 * match shows its header, text cast, per-game results, related news and comments; a live one
 * offers its live stream, which opens the stream's page.
 */
@RunWith(RobolectricTestRunner.class)
public class SportDetailActivityTest {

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
    public void showsAMatchWithItsCastResultsNewsAndCommentsAndOpensALiveStream() throws Exception {
        SportDetailActivity finished = open("1", 2);
        // android.R.id.content holds the activity's own layout, so its texts cover the whole page.
        final View page = finished.findViewById(android.R.id.content);
        shows(page, "相关资讯\nEDG 2:1 击败 RNG，取得三连胜");
        String texts = Backend.texts(page);
        assertTrue(texts, texts.contains("EDG\n完成\n"));
        assertTrue(texts, texts.contains("解说小明 正在文字解说，点击查看"));
        // the three games, each with its winner's and loser's figures
        assertTrue(texts, texts.contains("赛况\nRNG\n18\n62.1k\n9\n1\n回顾\n9\n54.3k\n3\n7\n48.0k\n2\n2\n回顾"));
        final ListView list = finished.getListView();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The comments sit further down the detail list, so each poll scrolls 500 pixels
                // more until the comment text has loaded.
                list.scrollListBy(500);
                return Backend.texts(list).contains("这场比赛太精彩了！");
            }
        });

        // Match 3 with status 1 gives the live case; the same helper builds both cases.
        SportDetailActivity live = open("3", 1);
        final View video = live.findViewById(R.id.video);
        shows(video, "直播\nEDG VS IG");
        video.performClick();
        Intent stream = shadowOf(live).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), stream.getComponent().getClassName());
        // The stream URL is the backend's base URL followed by files/live-3, so it carries the
        // match id.
        assertEquals(backend.url() + "files/live-3", stream.getExtras().getString("url"));
    }

    /**
     * ext_game is fixed at lol, so only the match id and the status vary between the two cases.
     */
    private static SportDetailActivity open(String matchId, int status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SportDetailActivity.class);
        intent.putExtra("match_id", matchId);
        intent.putExtra("ext_game", "lol");
        intent.putExtra("status", status);
        return Robolectric.buildActivity(SportDetailActivity.class, intent).setup().get();
    }

    private static void shows(final View view, final String text) throws Exception {
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Backend.texts(view).contains(text);
            }
        });
    }
}
