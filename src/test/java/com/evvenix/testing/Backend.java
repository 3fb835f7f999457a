package com.evvenix.testing;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenix.base.ApiConfig;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in for tests, on a free loopback port, with the app's server setting pointed
 * at it. As a rule it serves one test; start() serves a whole class from @BeforeClass, before the
 * application starts, so the application's own start-up requests reach it too.
 */
public class Backend extends ExternalResource {

    public BackendServer server;

    static {
        // The stand-in's times count from now ("@4h", "@1d19:00"), and the tests read them as today
        // or tomorrow: the app and the stand-in run at midday, local time, whatever the machine's hour.
        int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - hour)));
    }

    @Override
    protected void before() throws Throwable {
        server = start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public static BackendServer start() throws Exception {
        BackendServer server = BackendServer.start(0);
        ApiConfig.setServer(server.url());
        return server;
    }

    /** Runs the main looper until the condition holds, for up to thirty seconds of real time. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // a frame's worth of time, so layout passes run as well as posted work
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("not reached within thirty seconds");
    }

    /** Lets main-looper time pass (delays, animations), running what falls due. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Every visible text under view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
