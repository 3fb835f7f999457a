/*
 * Drives the circle page and the post editor end to end under Robolectric against a local server
 * that is started once for the class. Results are checked through the server's per-method hit
 * counts, through toasts and through view text. The single test carries one
 * CommunityDetailActivity through login, the editor, picture picking and two sends. Each started
 * activity is built on its own, so its result is passed back by hand with receiveResult. Helpers
 * open the circle, reopen the editor, search the view tree for exact text and write real PNG files
 * for the editor to upload.
 */
package com.evvenix.module.sns.topic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.bean.FeedsBean;
import com.evvenix.module.sns.topic.fragment.SquareFragment;
import com.evvenix.testing.Backend;
import com.evvenix.module.user.account.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job T6: from a circle the user writes a post with two pictures; the pictures go up one by one,
 * then the post, and the circle's page shows it. An empty post and a second post within the send
 * limit are refused; logged out, the post waits for the login.
 */
@RunWith(RobolectricTestRunner.class)
public class NewTopicSendActivityTest {

    /**
     * Shared by every test in the class, so hit counts build up over the class's life and are read
     * either as totals or against a count taken earlier.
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
    public void postWithTwoPicturesShowsInTheCircleWhileEmptyOrTooFrequentPostsAreRefused() throws Exception {
        // logged out, the post item asks for the login first and opens the editor after it
        CommunityDetailActivity circle = openCircle("本周的五杀合集");
        // While logged out, this menu item starts LoginActivity instead of the editor; the editor
        // intent only appears after the login result is passed back.
        shadowOf(circle).clickMenuItem(1);
        Intent login = shadowOf(circle).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) page.findViewById(com.evvenix.module.user.R.id.accountInput)).setText("13800000001");
        ((EditText) page.findViewById(com.evvenix.module.user.R.id.passwordInput)).setText("123456");
        page.findViewById(com.evvenix.module.user.R.id.loginBtn).performClick();
        // The login's result code and intent are read only after the page finishes, so this wait
        // has to come before receiveResult.
        Backend.await(page::isFinishing);
        shadowOf(circle).receiveResult(login, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Intent editor = shadowOf(circle).getNextStartedActivity();
        NewTopicSendActivity send = Robolectric.buildActivity(NewTopicSendActivity.class, editor).setup().get();
        // With no text and no pictures, the send is refused with a toast and no dynamic.add call
        // is made, which keeps the later count of 1 exact.
        shadowOf(send).clickMenuItem(R.id.menu_send);
        assertEquals(send.getString(R.string.content_cant_empty), ShadowToast.getTextOfLatestToast());

        send.findViewById(R.id.image_icon).performClick();
        Intent pick = shadowOf(send).getNextStartedActivity();
        assertEquals(PhotoChooseActivity.class.getName(), pick.getComponent().getClassName());
        // The picker must be asked for up to 9 pictures.
        assertEquals(9, pick.getIntExtra("max_pic", 0));
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture("a.png"));
        chosen.add(picture("b.png"));
        // The two paths are passed back under image_path_array; the item count checked below shows
        // that the editor took them.
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_path_array", chosen));
        RecyclerView strip = (RecyclerView) send.findViewById(R.id.recycler_photos);
        // Two chosen pictures give three items, so the strip holds one item beyond the pictures.
        Backend.await(() -> strip.getAdapter().getItemCount() == 3);

        ((EditText) send.findViewById(R.id.content)).setText("今晚开黑[微笑]");
        shadowOf(send).clickMenuItem(R.id.menu_send);
        Backend.await(send::isFinishing);
        // Each picture goes up in its own upload call, two in all, beside the single dynamic.add
        // for the post.
        assertEquals(2, backend.hits("file.uploadwithattachment"));
        assertEquals(1, backend.hits("dynamic.add"));
        assertEquals(200, shadowOf(send).getResultCode());
        // back in the circle, its newest posts are asked of the server again and have the post first
        int lists = backend.hits("dynamic.getcurrentlist");
        shadowOf(circle).receiveResult(editor, 200, shadowOf(send).getResultIntent());
        ListView newest = ((SquareFragment) circle.getSupportFragmentManager().getFragments().get(0)).getListView();
        // The first row after the headers must be the new post, matched by its raw text with the
        // emoji code still in it.
        Backend.await(() -> backend.hits("dynamic.getcurrentlist") > lists
                && "今晚开黑[微笑]".equals(((FeedsBean) newest.getItemAtPosition(newest.getHeaderViewsCount())).getContent()));
        // Scrolling to that row and letting 50 ms pass lays it out, so its TextView is in the view
        // tree for shows to find.
        newest.setSelection(newest.getHeaderViewsCount());
        Backend.pass(50);
        // its emoji code shows as the emoji's picture (FaceImgUtil)
        Spanned text = (Spanned) shows(circle.getWindow().getDecorView(), "今晚开黑[微笑]").getText();
        // The single emoji code in the text turns into exactly one ImageSpan.
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);

        // the next post waits for the send limit (30 s)
        NewTopicSendActivity next = openEditor(circle);
        ((EditText) next.findViewById(R.id.content)).setText("再来一条");
        shadowOf(next).clickMenuItem(R.id.menu_send);
        // Sent straight after the first post, the second is refused with the same too-often text
        // the comment screens use, and the editor stays open.
        assertEquals(next.getString(R.string.comment_too_often), ShadowToast.getTextOfLatestToast());
        // Advancing the clock by 30 s lets the same send go through, which raises the dynamic.add
        // total to 2.
        Backend.pass(30000);
        shadowOf(next).clickMenuItem(R.id.menu_send);
        Backend.await(next::isFinishing);
        assertEquals(2, backend.hits("dynamic.add"));
    }

    /** The circle page as the dynamic tab's circle grid opens it (CommunityHotRecyclerAdapter). */
    private static CommunityDetailActivity openCircle(String shown) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("game", "英雄联盟");
        bundle.putString("topicId", "101");
        bundle.putString("topicTitle", "本周比赛讨论");
        bundle.putString("gameAlias", "lol");
        bundle.putString("circleName", "英雄联盟综合");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityDetailActivity.class).putExtras(bundle);
        CommunityDetailActivity circle = Robolectric.buildActivity(CommunityDetailActivity.class, intent).setup().get();
        View page = circle.getWindow().getDecorView();
        // Returns only once the given text appears somewhere on the page, which marks the first
        // load as done.
        Backend.await(() -> Backend.texts(page).contains(shown));
        return circle;
    }

    /** The post item of the circle's menu. */
    private static NewTopicSendActivity openEditor(CommunityDetailActivity circle) {
        // The same item that asked for the login before now starts the editor directly, since the
        // user is logged in.
        shadowOf(circle).clickMenuItem(1);
        return Robolectric.buildActivity(NewTopicSendActivity.class, shadowOf(circle).getNextStartedActivity()).setup().get();
    }

    private static TextView shows(View view, String text) {
        // Depth-first search for the first TextView whose whole text equals the string, or null if
        // none matches; a view holding extra text around it does not match.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shows(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Writes a real 40 by 30 PNG into the app's cache dir and returns its path, so the editor gets
     * a readable file to show and upload; an existing file with that name is overwritten.
     */
    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
