/*
 * Two tests use a detail screen opened with the feed's extras, one as a reader and one as the
 * post's author. The first goes through liking, favouriting, commenting, three replies, expanding
 * a comment's replies, the reply list screen, sharing through the page's JavaScript interface and
 * the report menu. It checks server hit counts and visible text along the way. The second checks
 * that the delete item shows only for the author and that deleting closes the screen. Because the
 * server lives for the whole class, open compares the comment-list hit count with the count taken
 * before building, so a wait is met only by this screen's own request.
 */
package com.evvenix.module.sns.topic.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.testing.Backend;
import com.evvenix.testing.SignIn;
import com.evvenix.ui.JSCallHelper_new;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job T4: a post's page shows its text and images and its comments with their replies; the user
 * likes and favourites it, comments and replies, reads all the replies of a comment, shares the
 * post and reports it.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest {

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
    public void postShowsContentAndCommentsAndTakesLikeFavouriteCommentsShareAndReport() throws Exception {
        SignIn.as("13800000001", "123456");
        TopicDetailActivity detail = open("101");
        View page = detail.getWindow().getDecorView();
        // The post body is loaded into the WebView as HTML and read back from the last
        // loadDataWithBaseURL call.
        String html = shadowOf(find(page, WebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("第三局小龙团打得太漂亮了") && html.contains("post_101_1.png") && html.contains("post_101_2.png"));
        // Backend.texts joins view text with newlines, so this checks that a comment is directly
        // followed by its reply line.
        assertTrue(Backend.texts(page).contains("第二局其实也有机会的\n电竞小王 楼主  回复 CS小白 ：第二局经济落后太多了"));
        // oldest first
        assertTrue(Backend.texts(page).matches("(?s).*同意，Meiko 这个开团绝了.*第二局其实也有机会的.*"));

        // The first click likes the post (2) and the second takes the like back (1).
        page.findViewById(R.id.topic_up).performClick();
        Backend.await(() -> "赞 2".equals(text(page, R.id.topic_up)));
        page.findViewById(R.id.topic_up).performClick();
        Backend.await(() -> "赞 1".equals(text(page, R.id.topic_up)));
        shadowOf(detail).clickMenuItem(R.id.menu_fav);
        Backend.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

        // One comment brings the shown count to 5.
        send(page, "小龙团确实漂亮");
        Backend.await(() -> "评论 5".equals(text(page, R.id.topic_comment)));

        // three replies to a comment with two: the first three of its five show, the rest on demand
        ListView list = (ListView) page.findViewById(R.id.pull_refresh_list).findViewById(android.R.id.list);
        // The clock advances 10 s before each reply; clicking the comment's row first makes that
        // comment the reply target.
        for (String reply : new String[]{"同意", "确实", "有道理"}) {
            Backend.pass(10000);
            row(list, "第二局其实也有机会的").findViewById(R.id.item).performClick();
            send(page, reply);
        }
        // With 2 + 3 = 5 replies, the row shows the first three and a link for the remaining 5 − 3
        // = 2.
        Backend.await(() -> Backend.texts(row(list, "第二局其实也有机会的")).contains("也是\n电竞小王 楼主  回复 CS小白 ：同意\n更多2条评论 >"));
        row(list, "第二局其实也有机会的").findViewById(R.id.second_comments).performClick();
        // Expanding shows all five, ending with the last reply, and the link is gone.
        Backend.await(() -> Backend.texts(row(list, "第二局其实也有机会的")).contains("确实\n电竞小王 楼主  回复 CS小白 ：有道理\n"));
        assertFalse(Backend.texts(row(list, "第二局其实也有机会的")).contains("更多"));
        // past the replies one more page holds, "more" opens the reply list (FeedsCommentsAdapter)
        Intent replies = new Intent(detail, SecondCommentListActivity.class).putExtra("comment_id", "5").putExtra("game", "lol");
        Activity all = Robolectric.buildActivity(SecondCommentListActivity.class, replies).setup().get();
        // Its header counts all 5 replies.
        Backend.await(() -> Backend.texts(all.getWindow().getDecorView()).contains("5条回复"));
        assertTrue(Backend.texts(all.getWindow().getDecorView()).contains("第二局其实也有机会的\n电竞小王 楼主  回复 CS小白 ：第二局经济落后太多了"));

        // share: the page answers with what to share (its script, here called as the page
        // would), the chosen app gets it and the share is reported
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(detail).clickMenuItem(R.id.menu_share);
        Backend.pass(100);
        // Clicks "more" in the share dialog; click reaches every view with that text.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更多");
        JSCallHelper_new script = (JSCallHelper_new) shadowOf(find(page, WebView.class))
                .getJavascriptInterface("androidInterface");
        // callNative answers 0 for sharePage given JSON with title, desc and a url under the
        // server's address.
        assertEquals(0, script.callNative("sharePage", "{\"title\":\"EDG 这波让一追二太强了\",\"desc\":\"第三局\",\"url\":\""
                + backend.url() + "article/101\"}"));
        Intent shared = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, shared.getAction());
        // The chooser wraps an intent whose EXTRA_TEXT carries the article URL.
        assertTrue(((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("article/101"));
        // The share is also reported to the server exactly once.
        Backend.await(() -> backend.hits("competition.dailyshare") == 1);

        shadowOf(detail).clickMenuItem(R.id.menu_report);
        Intent report = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReporterActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("101", report.getStringExtra("targetId"));

        // liked and un-liked here: the caller's list is not told of a like
        detail.finish();
        // After a like and an unlike, the result carries IsUp 0; the default of -1 would show that
        // the extra was never set.
        assertEquals(0, shadowOf(detail).getResultIntent().getIntExtra("IsUp", -1));
    }

    @Test
    public void onlyTheAuthorMayDeleteAPostAndDeletingClosesIt() throws Exception {
        SignIn.as("13800000002", "abc123");
        TopicDetailActivity other = open("101");
        // For a reader of post 101, the toolbar menu has no delete item at all.
        assertNull(find(other.getWindow().getDecorView(), Toolbar.class).getMenu().findItem(R.id.menu_delete));

        TopicDetailActivity own = open("105");
        shadowOf(own).clickMenuItem(R.id.menu_delete);
        Backend.pass(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(own::isFinishing);
        // Deleting finishes the screen with deleted set to 1 for the caller.
        assertEquals(1, shadowOf(own).getResultIntent().getIntExtra("deleted", 0));
        assertEquals(1, backend.hits("dynamic.delete"));
    }

    /** The page as the feed opens it (FeedsListHelper). */
    private static TopicDetailActivity open(String postId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class);
        intent.putExtra("topic_id", postId);
        intent.putExtra("game", "lol");
        intent.putExtra("pos", 0);
        // Taken before building, so the wait needs a comment-list request newer than any made
        // earlier in the class.
        int lists = backend.hits("dynamic.getcommentslist");
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        // Waits for both the WebView and this screen's comment list.
        Backend.await(() -> find(detail.getWindow().getDecorView(), WebView.class) != null && backend.hits("dynamic.getcommentslist") > lists);
        return detail;
    }

    private static void send(View page, String text) throws Exception {
        ((EditText) page.findViewById(R.id.comment_edittext)).setText(text);
        page.findViewById(R.id.comments_send).performClick();
        // The box is cleared once the comment goes through, so an empty box marks the send as
        // done.
        Backend.await(() -> ((EditText) page.findViewById(R.id.comment_edittext)).getText().length() == 0);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void click(View view, String text) {
        // Unlike find, this clicks every TextView whose whole text matches, walking the whole
        // tree.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            click(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private static View row(ListView list, String text) {
        // ListView has child views only for rows on screen, so each position is scrolled to and
        // given 20 ms to lay out before the visible children are searched; the returned view is a
        // live child and can be reused after later scrolling.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            list.setSelection(position);
            Backend.pass(20);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Backend.texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        // Fails the test when no position shows the text.
        throw new AssertionError("no row shows " + text);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, pre-order: returns the view itself if it has the type, otherwise the first
        // match among its children in order, or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
