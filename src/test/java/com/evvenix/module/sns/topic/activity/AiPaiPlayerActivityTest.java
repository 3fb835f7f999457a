/*
 * Opens NewsDetailActivity for topic 4 of lol, finds its WebView by a depth-first search of the
 * window's views, and takes the object registered on that WebView's shadow as androidInterface.
 * Calling that object's callNative with openVideoSource must return 0 and start
 * AiPaiPlayerActivity. The player's WebView is then checked for the loaded URL and for JavaScript
 * being enabled, and the player itself for the video's title.
 */
package com.evvenix.module.sns.topic.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.testing.Backend;
import com.evvenix.ui.JSCallHelper_new;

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
 * Job T18: the video source link of an article's video (the page's script) opens the source's own
 * player page in the web player, under the video's title.
 */
@RunWith(RobolectricTestRunner.class)
public class AiPaiPlayerActivityTest {

    /**
     * Shared by the class; started before the test and stopped after it.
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
    public void videoSourceOfAnArticleOpensInTheWebPlayer() throws Exception {
        // the article as a feed row opens it, its page's script asking for the video's source
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("topic_id", "4").putExtra("game", "lol");
        FragmentActivity article = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        // Three conditions: a WebView exists, it has an androidInterface object, and the backend
        // has served competition.gettopicbyid at least once.
        Backend.await(() -> find(article.getWindow().getDecorView()) != null
                && shadowOf(find(article.getWindow().getDecorView())).getJavascriptInterface("androidInterface") != null
                && backend.hits("competition.gettopicbyid") > 0);
        // A further pass of 500 after those conditions hold, before the script object is used.
        Backend.pass(500);
        // The cast requires the registered object to be a JSCallHelper_new.
        JSCallHelper_new script = (JSCallHelper_new) shadowOf(find(article.getWindow().getDecorView()))
                .getJavascriptInterface("androidInterface");
        // The argument is a JSON string with dataId 4, the same id as the topic_id extra; 0 is the
        // value callNative must return.
        assertEquals(0, script.callNative("openVideoSource", "{\"dataId\":\"4\"}"));
        Intent open = shadowOf(article).getNextStartedActivity();
        assertEquals(AiPaiPlayerActivity.class.getName(), open.getComponent().getClassName());

        AiPaiPlayerActivity player = Robolectric.buildActivity(AiPaiPlayerActivity.class, open).setup().get();
        WebView web = (WebView) player.findViewById(R.id.aipai_player_webview);
        // The expected URL is built from backend.url(), so it matches whichever server this run
        // started.
        assertEquals(backend.url() + "files/video-4", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("IG vs FPX 集锦", player.getTitle().toString());
    }

    /**
     * Searches depth-first in child order and returns the first WebView; a view that is not a
     * ViewGroup matches only if it is itself a WebView, and null means the tree has none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
