/*
 * Signs in, points ApiConfig.BARRAGE_SERVER_URL at the backend and connects the barrage manager to
 * match 3 of "lol". Every barrage and user-count event the listener receives goes into one list,
 * and the test awaits its size. First it expects a user count of one. Then it sends a barrage and
 * expects it back with the sender's nickname, before closing the manager.
 */
package com.evvenix.module.sns.barrage;

import com.evvenix.base.ApiConfig;
import com.evvenix.module.sns.match.bean.BarrageNotifyBean;
import com.evvenix.module.sns.match.bean.UserCountNotifyBean;
import com.evvenix.testing.Backend;
import com.evvenix.testing.SignIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;

/**
 * The barrage connection M9 rests on: the manager's client joins a match's room on the barrage
 * server, learns the audience, and a barrage sent by the logged-in user comes back to the room
 * with the sender's nickname.
 */
@RunWith(RobolectricTestRunner.class)
public class BarrageManagerTest {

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
    public void joinsAMatchRoomAndSendsAndReceivesBarrage() throws Exception {
        // The sent barrage must come back with this account's nickname, so a signed-in user is
        // needed.
        SignIn.as("13800000001", "123456");
        // Set before connect, which reads the server address for the room connection.
        ApiConfig.BARRAGE_SERVER_URL = backend.barrageUrl();
        // A copy-on-write list lets listener callbacks add events while the awaiting test reads
        // the size.
        final CopyOnWriteArrayList<Object> heard = new CopyOnWriteArrayList<Object>();
        BarrageManager.getInstance().connect("lol", "3", new BarrageClient.BarrageListener() {
            @Override
            public void onBarrage(BarrageNotifyBean bean) {
                heard.add(bean);
            }

            @Override
            public void onUserCount(UserCountNotifyBean bean) {
                heard.add(bean);
            }

            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }
        });
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.size() == 1;
            }
        });
        // A real count of one means this client is the only member of the room.
        assertEquals(1, ((UserCountNotifyBean) heard.get(0)).getReal_num());

        BarrageManager.getInstance().sendBarrage("EDG 加油");
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The second event can only be the barrage sent above, since no other client is in
                // the room.
                return heard.size() == 2;
            }
        });
        BarrageNotifyBean barrage = (BarrageNotifyBean) heard.get(1);
        assertEquals("EDG 加油", barrage.getContent());
        assertEquals("电竞小王", barrage.getNickname());
        // Closes the connection, so the singleton does not stay connected to the backend after the
        // test.
        BarrageManager.getInstance().close();
    }
}
