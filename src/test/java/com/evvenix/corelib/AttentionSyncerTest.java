package com.evvenix.corelib;

import com.evvenix.attention.bean.AttentionDataBean;
import com.evvenix.cache.AttentionCache;
import com.evvenix.testing.AppLogin;
import com.evvenix.testing.Backend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;

/**
 * Job A7: at start-up with a logged-in user, AttentionSyncer brings the follows kept on the device
 * (attention.db) in line with the server: the server's follows replace the device's, and a user
 * who follows nothing on the server yet gets the device's follows uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AttentionSyncerTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void followInTheGuide() {
        AttentionCache.clearAttentions();
        AttentionCache.saveAttentions(Collections.singletonList(
                new AttentionDataBean("4005", "dota2", "DOTA2", "3", "", "", "Ame", 1, "4005")));
    }

    @Test
    public void serverFollowsReplaceTheDevicesFollows() throws Exception {
        AppLogin.login("13800000001", "123456");
        int uploads = backend.hits("user.syncuserattention");
        startSync("[2001 LPL 春季赛, 3001 EDward Gaming, 4001 Meiko]");
        assertEquals(uploads, backend.hits("user.syncuserattention"));
    }

    @Test
    public void devicesFollowsAreUploadedWhenTheServerHasNone() throws Exception {
        AppLogin.login("13800000003", "pass1234");
        final int uploads = backend.hits("user.syncuserattention");
        int fetches = backend.hits("user.getuserattentions");
        startSync("[4005 Ame]");
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.hits("user.syncuserattention") == uploads + 1;
            }
        });
        Backend.pass(200);
        assertEquals(fetches, backend.hits("user.getuserattentions"));
        // the next start finds them on the server
        AttentionCache.clearAttentions();
        startSync("[4005 Ame]");
    }

    /** Starts the sync as GameApplication.onCreate does; waits until the device keeps these follows. */
    private static void startSync(final String follows) throws Exception {
        AttentionSyncer syncer = new AttentionSyncer();
        syncer.init();
        syncer.checkFocus();
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return follows.equals(localFollows());
            }
        });
    }

    private static String localFollows() {
        List<String> follows = new ArrayList<>();
        for (AttentionDataBean follow : AttentionCache.getAttentions()) {
            follows.add(follow.getUser_id() + " " + follow.getName());
        }
        return follows.toString();
    }
}
