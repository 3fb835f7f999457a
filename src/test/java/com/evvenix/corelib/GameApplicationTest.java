package com.evvenix.corelib;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.evvenix.AllowedApiRegistry;
import com.evvenix.AppHolder;
import com.evvenix.attention.PageRouter;
import com.evvenix.base.AppContext;
import com.evvenix.corelib.ui.ChangeEnvironmentActivity;
import com.evvenix.module.user.account.LoginActivity;
import com.evvenix.module.user.ui.activity.AttentionMoreActivity;
import com.evvenix.support.component.service.PushServiceManager;
import com.evvenix.support.lib.ucm.UcmManager;
import com.evvenix.testing.Backend;
import com.mirono.VideoParserManage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job A6: what GameApplication.onCreate starts comes up: the route tables, the device id from the
 * server, the allowed apis, the remote config, the push service and the Lua parser copied out of
 * the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
        // a new process: the push service of an earlier test's application is not running
        ReflectionHelpers.setStaticField(PushServiceManager.class, "instance", null);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void startUpWorkComesUp() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.getInstance().getUserManager().startActivity(screen, 2, null);
        assertEquals(ChangeEnvironmentActivity.class.getName(), nextStarted(screen));
        AppContext.getInstance().getActivityRouter().openUserPage(screen, 0, null);
        assertEquals(LoginActivity.class.getName(), nextStarted(screen));
        PageRouter.getInstance().openSecondary(screen, 5, null);
        assertEquals(AttentionMoreActivity.class.getName(), nextStarted(screen));
        assertTrue(AllowedApiRegistry.isAllowedApi("competition.match"));

        final File parser = new File(app.getFilesDir(), VideoParserManage.DEFAULT_LUA_PARSER);
        // what this start keeps on the device: the server's device id, the remote config, the parser
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PreferenceManager.getDefaultSharedPreferences(app).contains("device_id")
                        && app.getSharedPreferences("ucm_config", Context.MODE_PRIVATE).contains("values")
                        && parser.exists() && new File(app.getFilesDir(), "main.lua").exists();
            }
        });
        String deviceId = PreferenceManager.getDefaultSharedPreferences(app).getString("device_id", null);
        assertTrue(deviceId.startsWith("D"));
        assertEquals(deviceId, AppHolder.getInstance().getDeviceId());
        assertEquals("精品手游", UcmManager.getInstance().getConfig("f_confi_game_name"));
        // the push service (a debug build starts it here) gave the device its client id
        assertTrue(app.getSharedPreferences("igexin_push", Context.MODE_PRIVATE).contains("clientid"));
    }

    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
