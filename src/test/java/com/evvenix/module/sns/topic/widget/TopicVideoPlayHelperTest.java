/*
 * Plays a news page's video through the app's player using Robolectric's media player shadow: on
 * mobile data in the first test and on Wi-Fi in the second. Before each test the storage
 * permissions are granted and every source gets a ten-minute duration. Each new player's shadow is
 * also kept in a static field, so awaitPlaying can check which file the latest player opened. The
 * first test covers the data warning, the quality panel and its kept choice, resuming at the saved
 * position, and a full-screen seek drag. The second makes the hd source fail and expects a server
 * report, a toast and the sd source playing.
 */
package com.evvenix.module.sns.topic.widget;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvenix.anzoplayer.widget.IjkVideoView;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.module.sns.R;
import com.evvenix.testing.Backend;
import com.evvenix.ui.JSCallHelper_new;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job V4: a news page's video plays through the player; off Wi-Fi only after the warning, in the
 * quality chosen (kept for the next video), and it continues where it was left.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicVideoPlayHelperTest {

    private static BackendServer backend;
    /**
     * Overwritten by the create listener for every new media player, so it always refers to the
     * most recent one; tests read it only through awaitPlaying.
     */
    private static ShadowMediaPlayer player;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void playerDevice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // 600000 ms is a ten-minute duration with no preparation delay, long enough for
                // the 45 s seek below.
                return new ShadowMediaPlayer.MediaInfo(600000, 0);
            }
        });
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player = shadow;
            }
        });
    }

    @Test
    public void playsAfterTheWarningInTheChosenQualityAndContinuesWhereLeft() throws Exception {
        FragmentActivity page = newsPage();
        JSCallHelper_new bridge = bridge(page);

        // off Wi-Fi the video waits for the go-ahead; it plays in standard quality
        assertEquals(0, bridge.callNative("videoClick", "{\"dataId\":\"4\",\"height\":1000,\"y\":100}"));
        // The pass lets the warning dialog fragment be shown before dialog() looks for it.
        Backend.pass(100);
        assertEquals("在非wifi环境下观看视频，可能会耗费您一定流量，是否继续？",
                shadowOf(dialog(page)).getMessage().toString());
        // With no Wi-Fi network set, the warning comes first, and after the go-ahead the standard
        // file plays.
        dialog(page).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitPlaying(page, "video-4-sd");

        // the quality panel: 高清 plays the hd address and is kept
        Backend.pass(400);
        // Tapping the frame shows the controls; the current quality's label 标清 is tapped first,
        // then 高清 in the panel that offers the qualities.
        page.findViewById(R.id.video_frame_layout).performClick();
        click(page, "标清");
        click(page, "高清");
        awaitPlaying(page, "video-4-hd");
        SharedPreferences settings = page.getSharedPreferences("PLAY_SETTING", Context.MODE_PRIVATE);
        // The choice is kept in the PLAY_SETTING preferences under DEFAULT_TYPE, which is why the
        // later replay starts in hd.
        assertEquals("hd", settings.getString("DEFAULT_TYPE", null));

        // closed after a while, the video starts again where it was, in the kept quality
        Backend.pass(5000);
        // Closing after about five seconds must save the position in ms under the video's data id
        // "4".
        page.findViewById(R.id.close_video).performClick();
        long left = settings.getLong("4", 0);
        assertTrue(left >= 5000);
        bridge.callNative("videoClick", "{\"dataId\":\"4\",\"height\":1000,\"y\":100}");
        Backend.pass(100);
        dialog(page).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // hd plays straight away, read from the kept setting, with no panel used.
        awaitPlaying(page, "video-4-hd");
        // The 600 ms pass gives the player time to seek to the saved position before the positions
        // are compared.
        Backend.pass(600);
        IjkVideoView video = find(page.getWindow().getDecorView(), IjkVideoView.class);
        assertTrue(video.getCurrentPosition() >= left);

        // full screen, a drag across half the video shows where it will land (45 s on) while the
        // video plays on, and the video goes on from there when the finger lifts
        Configuration landscape = new Configuration(page.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // onConfigurationChanged is called directly with a landscape copy of the configuration,
        // entering full screen without rotating anything.
        page.onConfigurationChanged(landscape);
        Backend.pass(100);
        SeekBar bar = find(page.getWindow().getDecorView(), SeekBar.class);
        ViewGroup bottom = (ViewGroup) bar.getParent();
        // The time label is taken as the view just before the seek bar in the same parent.
        TextView time = (TextView) bottom.getChildAt(bottom.indexOfChild(bar) - 1);
        int from = video.getCurrentPosition();
        long t = SystemClock.uptimeMillis();
        // The drag runs along the middle of the video from x 0 to half the width, with no vertical
        // movement.
        float y = video.getHeight() / 2f;
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, video.getWidth() / 2f, y, 0));
        String target = time.getText().toString();
        // With from at 12300 ms the target is 57300 ms, so the minutes are 57300 / 60000 = 0 and
        // the seconds 57300 / 1000 % 60 = 57, giving 00:57.
        assertEquals(String.format("%02d:%02d", (from + 45000) / 60000, (from + 45000) / 1000 % 60), target);
        Backend.pass(1500);
        // 1.5 s later the label still shows the target even though playback goes on, so the drag
        // holds the label.
        assertEquals(target, time.getText().toString());
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, video.getWidth() / 2f, y, 0));
        Backend.pass(100);
        // On lift the player seeks to the target, so its position is at least from plus 45 s.
        assertTrue(video.getCurrentPosition() >= from + 45000);
    }

    @Test
    public void onWifiAFailingSourceIsReportedAndTheLowerQualityPlays() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network means no warning dialog appears, so this test never confirms
        // one.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The shadow throws IOException when the hd address is set as a data source, so opening
        // the hd source fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(backend.url() + "files/video-4-hd"), new IOException("gone"));
        FragmentActivity page = newsPage();

        bridge(page).callNative("videoClick", "{\"dataId\":\"4\",\"height\":1000,\"y\":100}");
        awaitPlaying(page, "video-4-sd");
        Backend.pass(400);
        // The report count is read before switching, so the wait below expects exactly one new
        // report.
        int reports = backend.hits("video.report");
        page.findViewById(R.id.video_frame_layout).performClick();
        click(page, "标清");
        click(page, "高清");
        // Choosing hd fails and the player falls back to sd, which is awaited again.
        awaitPlaying(page, "video-4-sd");
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.hits("video.report") == reports + 1;
            }
        });
        assertEquals("该视频的高清源失效，正在为您切换标清源", ShadowToast.getTextOfLatestToast());
    }

    private static FragmentActivity newsPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        intent.putExtra("topic_id", "4");
        intent.putExtra("game", "lol");
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }

    /**
     * Waits for the page's WebView and its androidInterface and returns that interface, so tests
     * can call native actions as the page's script would.
     */
    private static JSCallHelper_new bridge(final FragmentActivity page) throws Exception {
        final WebView[] web = new WebView[1];
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                web[0] = find(page.getWindow().getDecorView(), WebView.class);
                return web[0] != null && shadowOf(web[0]).getJavascriptInterface("androidInterface") != null;
            }
        });
        return (JSCallHelper_new) shadowOf(web[0]).getJavascriptInterface("androidInterface");
    }

    private static void awaitPlaying(final FragmentActivity page, final String file) throws Exception {
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                IjkVideoView video = find(page.getWindow().getDecorView(), IjkVideoView.class);
                // The latest player's data source must be the given file under the server's files
                // path, and the video view found must report that it is playing.
                return player != null && DataSource.toDataSource(backend.url() + "files/" + file).equals(player.getDataSource())
                        && video != null && video.isPlaying();
            }
        });
    }

    /** Taps the enabled text with exactly this label (the player's controls show on a tap on the video). */
    private static void click(FragmentActivity page, String label) {
        TextView view = findText(page.getWindow().getDecorView(), label);
        if (view == null) {
            throw new AssertionError("no " + label);
        }
        view.performClick();
        Backend.pass(100);
    }

    private static TextView findText(View view, String label) {
        // A hidden view ends the search for its whole subtree, so labels in hidden panels are
        // never tapped.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A match needs the exact label on an enabled view with a click listener, so a caption
        // with the same text is passed over.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString()) && view.isEnabled()
                && view.hasOnClickListeners()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first showing dialog held by a DialogFragment, and fails the test when there is
     * none.
     */
    private static AlertDialog dialog(FragmentActivity page) {
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (AlertDialog) ((DialogFragment) fragment).getDialog();
            }
        }
        throw new AssertionError("no dialog shown");
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
