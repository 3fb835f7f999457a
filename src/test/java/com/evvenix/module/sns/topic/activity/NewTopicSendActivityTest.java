package com.evvenix.module.sns.topic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.fragment.SquareFragment;
import com.evvenix.testing.Backend;
import com.evvenix.testing.SignIn;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job T6: from a circle the user writes a post with two pictures; the pictures go up one by one,
 * then the post, and the circle's page shows it. An empty post and a second post within the send
 * limit are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class NewTopicSendActivityTest {

    private static BackendServer backend;
    private static Intent opened;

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
        SignIn.as("13800000001", "123456");
        CommunityDetailActivity circle = openCircle();
        NewTopicSendActivity send = openEditor(circle);
        shadowOf(send).clickMenuItem(R.id.menu_send);
        assertEquals(send.getString(R.string.content_cant_empty), ShadowToast.getTextOfLatestToast());

        send.findViewById(R.id.image_icon).performClick();
        Intent pick = shadowOf(send).getNextStartedActivity();
        assertEquals(PhotoChooseActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(9, pick.getIntExtra("max_pic", 0));
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture("a.png"));
        chosen.add(picture("b.png"));
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_path_array", chosen));
        RecyclerView strip = (RecyclerView) send.findViewById(R.id.recycler_photos);
        Backend.await(() -> strip.getAdapter().getItemCount() == 3);

        ((EditText) send.findViewById(R.id.content)).setText("今晚开黑[微笑]");
        shadowOf(send).clickMenuItem(R.id.menu_send);
        Backend.await(send::isFinishing);
        assertEquals(2, backend.hits("file.uploadwithattachment"));
        assertEquals(1, backend.hits("dynamic.add"));
        shadowOf(circle).receiveResult(opened, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        // the circle's lists are kept for five minutes (ApiEndpoints); its hot page, loaded now, has the post
        ((ViewPager) circle.findViewById(R.id.community_pager)).setCurrentItem(1);
        SquareFragment hot = (SquareFragment) circle.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.community_pager + ":1");
        Backend.await(() -> backend.hits("dynamic.getsquarehotlist") == 1 && hot.getListView().getCount() > 1);
        assertTrue(shows(hot.getListView(), "今晚开黑"));

        // the next post waits for the send limit (30 s)
        NewTopicSendActivity again = openEditor(circle);
        ((EditText) again.findViewById(R.id.content)).setText("再来一条");
        shadowOf(again).clickMenuItem(R.id.menu_send);
        assertEquals(again.getString(R.string.comment_too_often), ShadowToast.getTextOfLatestToast());
        Backend.pass(30000);
        shadowOf(again).clickMenuItem(R.id.menu_send);
        Backend.await(again::isFinishing);
        assertEquals(2, backend.hits("dynamic.add"));
    }

    /** The circle page as the dynamic tab's circle grid opens it (CommunityHotRecyclerAdapter). */
    private static CommunityDetailActivity openCircle() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("game", "英雄联盟");
        bundle.putString("topicId", "101");
        bundle.putString("topicTitle", "本周比赛讨论");
        bundle.putString("gameAlias", "lol");
        bundle.putString("circleName", "英雄联盟综合");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityDetailActivity.class).putExtras(bundle);
        CommunityDetailActivity circle = Robolectric.buildActivity(CommunityDetailActivity.class, intent).setup().get();
        View page = circle.getWindow().getDecorView();
        Backend.await(() -> Backend.texts(page).contains("本周的五杀合集"));
        return circle;
    }

    /** The post item of the circle's menu. */
    private static NewTopicSendActivity openEditor(CommunityDetailActivity circle) {
        shadowOf(circle).clickMenuItem(1);
        opened = shadowOf(circle).getNextStartedActivity();
        return Robolectric.buildActivity(NewTopicSendActivity.class, opened).setup().get();
    }

    private static boolean shows(ListView list, String text) {
        for (int position = 0; position < list.getCount(); position++) {
            list.setSelection(position);
            Backend.pass(20);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Backend.texts(list.getChildAt(i)).contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
