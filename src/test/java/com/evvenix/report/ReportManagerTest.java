/*
 * Checks the device id and the device report against the local backend. It polls for the id in the
 * default shared preferences, compares it with AppHolder's copy, and checks that calling
 * DeviceIdManager.init again does not reach the server. It then builds the main screen twice. Two
 * version.check hits show that the second start has run, after which device.report must still have
 * exactly one hit.
 */
package com.evvenix.report;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evvenix.AppHolder;
import com.evvenix.corelib.ui.MainActivity;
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

/**
 * Job W4: at start the app gets this device's id from the server and keeps it; the main screen
 * reports the device's details once an install.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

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
    public void deviceIdIsKeptAndTheDeviceIsReportedOnce() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until a stored id starting with "D" exists; "" is the default returned
                // while none is stored.
                return PreferenceManager.getDefaultSharedPreferences(app).getString("device_id", "").startsWith("D");
            }
        });
        String deviceId = PreferenceManager.getDefaultSharedPreferences(app).getString("device_id", "");
        assertEquals(deviceId, AppHolder.getInstance().getDeviceId());
        // With the id already stored, calling init again must leave the server's hit count at 1.
        DeviceIdManager.getInstance().init(app);
        assertEquals(1, backend.hits("device.getdeviceid"));

        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Once this flag in the "reporter" preferences is true, the first main screen has
                // reported the device.
                return app.getSharedPreferences("reporter", Context.MODE_PRIVATE).getBoolean("isReport", false);
            }
        });
        // A second start of the main screen, as on a later launch.
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Each main-screen start is expected to hit version.check once, so a count of 2
                // shows the second start's work has run before the report count is read.
                return backend.hits("version.check") == 2;
            }
        });
        assertEquals(1, backend.hits("device.report"));
    }
}
