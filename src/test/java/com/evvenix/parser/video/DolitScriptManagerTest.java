/*
 * Checks the Dolit script update from start to finish. The backend serves script version 3, the
 * remote switch is read through UcmManager, and then building the main screen starts the update.
 * Robolectric only records started services without running them, so the test finds
 * FileDownloader's service intent and drives that service by hand. Only then can the download
 * finish, the stored version become "3" and the script file appear.
 */
package com.evvenix.parser.video;

import android.app.Application;
import android.content.Intent;

import com.evvenix.base.PreferenceManager;
import com.evvenix.base.VersionEnum;
import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.support.lib.ucm.UcmManager;
import com.evvenix.testing.Backend;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.mirono.LuaFileUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update rule of the Dolit site parser (V3): with the parser switched on in the remote config,
 * a script version newer than the installed one is downloaded through FileDownloader, checked by
 * the parser module and installed with its version.
 */
@RunWith(RobolectricTestRunner.class)
public class DolitScriptManagerTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
        // Publishes version 3 of the script before any test runs, so the server offers a newer
        // version than the one installed.
        backend.releaseDolitScript(3);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void newerScriptIsDownloadedCheckedAndInstalled() throws Exception {
        // Gives the root path 1 << 20 = 1048576 blocks, with 1 << 19 = 524288 of them free and
        // available, so any StatFs query on / during the download reports free space.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        final Application app = RuntimeEnvironment.getApplication();
        // Polls until the remote config has arrived with the Dolit switch set to "1".
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(UcmManager.getInstance().getConfig(DolitScriptManager.UCM_DOLIT_SWITCH));
            }
        });
        // An empty stored version means no script is installed yet, so version 3 counts as newer.
        assertEquals("", PreferenceManager.getInstance().getVersion(VersionEnum.DOLIT_SCRIPT_VERSION));

        Robolectric.buildActivity(MainActivity.class).setup();
        // the system starts the download service FileDownloader asks for
        final Intent[] service = new Intent[1];
        // Takes recorded service starts in order, skipping any others, until the shared
        // main-process FileDownloader service appears. The one-element array lets the anonymous
        // Callable hand the intent out, because it can only capture final locals.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(app).getNextStartedService();
                while (next != null && !FileDownloadService.SharedMainProcessService.class.getName()
                        .equals(next.getComponent().getClassName())) {
                    next = shadowOf(app).getNextStartedService();
                }
                service[0] = next;
                return next != null;
            }
        });
        // Creates the service from that intent and delivers one start command (flags 0, startId
        // 1), which lets the pending download proceed.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service[0]).create().startCommand(0, 1);

        // The version is stored only at the end of the download, check and install path, so "3"
        // shows the whole path has run.
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "3".equals(PreferenceManager.getInstance().getVersion(VersionEnum.DOLIT_SCRIPT_VERSION));
            }
        });
        // The installed script.spp must hold the text the backend served.
        assertTrue(LuaFileUtils.readFile("script.spp", app).startsWith("# Dolit site parser rules"));
    }
}
