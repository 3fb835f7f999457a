/*
 * Tests AttentionDao.getGameList against the backend held by the Backend rule. One case checks the
 * parsed GameListBean, and the other stops the server first and expects the error callback
 * instead. A Recorder listener keeps the request id and bean of whichever callback fires, and
 * Backend.await polls its done() condition.
 */
package com.evvenix.attention.dao;

import com.evvenix.attention.bean.GameListBean;
import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AttentionDaoTest {

    @Rule
    public Backend backend = new Backend();

    private final Recorder recorder = new Recorder();

    @Test
    public void gameListArrivesAsGameListBean() throws Exception {
        AttentionDao dao = new AttentionDao();
        dao.setListener(recorder);
        // The request id 100 is expected back unchanged in whichever callback answers.
        dao.getGameList(new HashMap<String, String>(), "test", 100, false);
        Backend.await(recorder.done());

        assertEquals(100, recorder.successId);
        GameListBean games = (GameListBean) recorder.bean;
        assertEquals(4, games.getSize());
        assertEquals("lol", games.getItem(0).getGame());
        assertEquals("DOTA2", games.getItem(1).getFull_name());
        // The logo is expected under the running server's url rather than a fixed host, so the
        // backend builds image links from its own address.
        assertEquals(backend.server.url() + "static/game_lol.png", games.getItem(0).getLogo());
    }

    @Test
    public void gameListReportsErrorWhenServerDoesNotAnswer() throws Exception {
        // The server is stopped before the request is sent, so the call can only end in onError.
        backend.server.stop();
        AttentionDao dao = new AttentionDao();
        dao.setListener(recorder);
        dao.getGameList(new HashMap<String, String>(), "test", 100, false);
        Backend.await(recorder.done());

        assertEquals(100, recorder.errorId);
        assertNull(recorder.bean);
    }

    static class Recorder implements ResponseListener {
        /**
         * -1 marks a callback that has not fired; done() tests against 0, so any real id, such as
         * the 100 used here, counts.
         */
        int successId = -1;
        int errorId = -1;
        /**
         * The bean stays null when only onError fires, which the failure case asserts.
         */
        BaseBean bean;

        @Override
        public void onStart(int requestId) {
        }

        @Override
        public void onSuccess(int requestId, BaseBean bean) {
            successId = requestId;
            this.bean = bean;
        }

        @Override
        public void onError(VolleyError error, int requestId) {
            errorId = requestId;
        }

        Callable<Boolean> done() {
            return new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // This is true once either callback has fired, so await ends on success and on
                    // failure alike.
                    return successId >= 0 || errorId >= 0;
                }
            };
        }
    }
}
