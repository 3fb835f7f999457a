/*
 * Exercises the recommended feed on the main screen's dynamic tab. The test covers a manual
 * refresh, paging at the list's end, liking a post before and after sign-in, and playing a row's
 * video once the mobile-data question is answered. The helpers feed(), row() and player() find the
 * fragment, a row by its text and the video view inside a row. Each helper searches afresh on
 * every call, because list rows are reused as the list scrolls.
 */
package com.evvenix.module.sns.topic.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenix.anzoplayer.widget.IjkVideoView;
import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.module.sns.R;
import com.evvenix.testing.Backend;
import com.evvenix.testing.SignIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job T1: the dynamic tab's recommended feed lists the posts, refreshes, loads the page after the
 * last post, likes a post once logged in and plays a post's video in its row.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomDynamicFragmentTest {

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
    public void recommendedFeedListsPagesLikesAndPlaysVideo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.evvenix.corelib.R.id.select3).performClick();
        Backend.await(() -> feed(main) != null && Backend.texts(feed(main).getView()).contains("RNG 下路太稳了"));
        CustomDynamicFragment feed = feed(main);
        ListView list = feed.getListView();
        // Row count before any paging; it is compared after the refresh and after reaching the end
        // to show that neither added rows.
        int rows = list.getAdapter().getCount();

        // refreshing is called directly instead of pulling the list.
        feed.refreshing();
        // mFetchingList turning false marks the end of the fetch, and the refresh text vanishing
        // means the header has closed.
        Backend.await(() -> !feed.mFetchingList && !Backend.texts(list).contains("正在刷新"));
        assertEquals(rows, list.getAdapter().getCount());
        // the refresh asked the server, not the kept reply
        assertEquals(2, backend.hits("dynamic.getallhotlist"));

        // at the end of the list the page after the last post is asked for; none is left
        list.setSelection(rows - 2);
        // Selecting near the end triggers a third request, for the page after the last post; its
        // reply has no posts.
        Backend.await(() -> backend.hits("dynamic.getallhotlist") == 3 && !feed.mFetchingList);
        list.scrollListBy(list.getHeight());
        // Scrolling a full list height past the end shows the footer text for no more posts.
        Backend.await(() -> Backend.texts(list).contains("真的已经到底啦！"));
        assertEquals(rows, list.getAdapter().getCount());

        // a like asks a logged-out user to log in first
        row(list, "RNG 下路太稳了").findViewById(R.id.up_layout).performClick();
        // Logged out, the like starts the login screen for a result and passes the post's id as
        // topicid.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.evvenix.module.user.account.LoginActivity", login.getComponent().getClassName());
        assertEquals("104", login.getStringExtra("topicid"));
        SignIn.as("13800000001", "123456");
        row(list, "RNG 下路太稳了").findViewById(R.id.up_layout).performClick();
        // The like count text becomes 1 once the like goes through, and that must take a single
        // useraction.add request.
        Backend.await(() -> "1".equals(((TextView) row(list, "RNG 下路太稳了").findViewById(R.id.topic_up)).getText().toString()));
        assertEquals(1, backend.hits("useraction.add"));

        // the video plays in its row, once the question asked off Wi-Fi is answered
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every media source reports a 60000 ms duration with no preparation delay, so the player
        // can prepare without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        View videoRow = row(list, "本周的五杀合集");
        videoRow.findViewById(R.id.dy_Item_Vdeos_Rlayout).performClick();
        Backend.pass(100);
        // The mobile-data question is a DialogFragment, and its positive button gives the
        // go-ahead.
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            if (shown instanceof DialogFragment) {
                ((AlertDialog) ((DialogFragment) shown).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
        // The row's video layout is searched again on each poll, because the player view may not
        // be inside it yet.
        Backend.await(() -> player(videoRow.findViewById(R.id.videoLayout)) != null
                && player(videoRow.findViewById(R.id.videoLayout)).isPlaying());
    }

    /**
     * Depth-first search for the first IjkVideoView at or below view. The loop condition both
     * checks the type and bounds the index, so a plain view ends the search with null.
     */
    private static IjkVideoView player(View view) {
        if (view instanceof IjkVideoView) {
            return (IjkVideoView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            IjkVideoView found = player(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of the list showing text, scrolled into view. */
    private static View row(ListView list, String text) {
        // Tries each adapter position in turn, selecting it so its row is laid out, and returns
        // the first visible child whose text contains the target; Backend.pass(20) lets the layout
        // happen before the children are read.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            list.setSelection(position);
            Backend.pass(20);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Backend.texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static CustomDynamicFragment feed(MainActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof DynamicFragment && tab.isAdded()) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (page instanceof CustomDynamicFragment && page.getView() != null) {
                        return (CustomDynamicFragment) page;
                    }
                }
            }
        }
        return null;
    }
}
