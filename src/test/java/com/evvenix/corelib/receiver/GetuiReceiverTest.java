/*
 * Feeds push payloads to the app through PushManager.deliverPayload and checks what GetuiReceiver
 * does for each payload type. Type 101 shows a dot on the third top tab, and type 2 shows its msg
 * as a toast. Type 100 is a match notice: it posts a notification only when MainActivity is
 * paused. Type 102 is an article, and it also posts a notification. The push helper encodes each
 * payload as UTF-8 and gives the work time to run. The notifications helper reads what the shadow
 * NotificationManager holds, and find picks one notification by its content text.
 */
package com.evvenix.corelib.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.evvenix.corelib.R;
import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.module.sns.match.activity.SportDetailActivity;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.testing.Backend;
import com.igexin.sdk.PushManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job A9: a push from the Getui stand-in reaches GetuiReceiver, which does what the payload's type
 * says: a column update marks the subscription tab, a message shows as a toast, and a match notice
 * (with the app in the background) or an article posts a notification opening its screen, each
 * notice its own match.
 */
@RunWith(RobolectricTestRunner.class)
public class GetuiReceiverTest {

    /**
     * Started before the first test and stopped after the last.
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
    public void columnUpdateMarksTheSubscriptionTabAndAMessageShowsAsToast() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives MainActivity time to finish its start-up work before the tab views are read.
        Backend.pass(500);
        // The third tab, index 2, carries a custom view whose dot marks updates.
        View dot = ((TabLayout) main.findViewById(R.id.tabOnTop)).getTabAt(2).getCustomView().findViewById(R.id.tab_dots);
        assertEquals(View.GONE, dot.getVisibility());

        // Type 101 shows the dot; the check runs right after, because push already waited.
        push("{\"type\":\"101\"}");
        assertEquals(View.VISIBLE, dot.getVisibility());

        // Type 2 turns the msg field into a toast carrying exactly that text.
        push("{\"type\":\"2\",\"msg\":\"今晚有 LPL 比赛\"}");
        assertEquals("今晚有 LPL 比赛", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void matchNoticeInTheBackgroundAndArticlePostNotificationsOpeningTheirScreens() throws Exception {
        // Kept as a controller so the activity can be paused later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        push("{\"type\":\"100\",\"game\":\"lol\",\"match_id\":\"4\",\"content\":\"RNG vs FPX 即将开始\"}");
        // With MainActivity in the foreground, a match notice posts nothing.
        assertEquals(0, notifications().size());

        // Pausing puts the app in the background, which is when match notices become
        // notifications.
        main.pause();
        push("{\"type\":\"100\",\"game\":\"lol\",\"match_id\":\"4\",\"content\":\"RNG vs FPX 即将开始\"}");
        push("{\"type\":\"102\",\"topic_id\":\"11\",\"game\":\"lol\",\"title\":\"Uzi 谈伤病\"}");
        push("{\"type\":\"100\",\"game\":\"dota2\",\"match_id\":\"5\",\"content\":\"LGD vs VG 即将开始\"}");
        List<Notification> posted = notifications();
        // Two match notices with different match ids plus one article give three notifications;
        // the second match notice does not replace the first.
        assertEquals(3, posted.size());
        // Each match notice opens its own match.
        Intent second = shadowOf(find(posted, "LGD vs VG 即将开始").contentIntent).getSavedIntent();
        assertEquals("5", second.getStringExtra("match_id"));

        Notification match = find(posted, "RNG vs FPX 即将开始");
        Intent opens = shadowOf(match.contentIntent).getSavedIntent();
        assertEquals(SportDetailActivity.class.getName(), opens.getComponent().getClassName());
        // Match notices pass the game under "ext_game", while the article below passes it under
        // "game".
        assertEquals("lol", opens.getStringExtra("ext_game"));
        assertEquals("4", opens.getStringExtra("match_id"));

        opens = shadowOf(find(posted, "Uzi 谈伤病").contentIntent).getSavedIntent();
        assertEquals(NewsDetailActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("11", opens.getStringExtra("topic_id"));
        assertEquals("lol", opens.getStringExtra("game"));
    }

    private static void push(String payload) {
        // The payload is encoded as UTF-8 bytes, and the wait afterwards lets the receiver act
        // before the caller asserts.
        PushManager.getInstance().deliverPayload(RuntimeEnvironment.getApplication(), payload.getBytes(StandardCharsets.UTF_8));
        Backend.pass(100);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns every notification posted to the shadow manager so far.
        return shadowOf(manager).getAllNotifications();
    }

    private static Notification find(List<Notification> notifications, String text) {
        for (Notification notification : notifications) {
            // The first notification whose content text equals the given text wins; its title is
            // checked along the way.
            if (text.equals(shadowOf(notification).getContentText().toString())) {
                assertEquals("掌游宝", shadowOf(notification).getContentTitle().toString());
                return notification;
            }
        }
        // Fails the test when no posted notification carries that text.
        throw new AssertionError("no notification " + text);
    }
}
