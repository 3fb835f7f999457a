/*
 * Checks GameApiClient's cache through the Backend JUnit rule, which exposes the server's hit
 * counts as backend.server. send builds the request parameters (the api name and a games list
 * holding "lol"). It calls sendRequest with the tag "test" and a callback that appends the reply
 * text, then waits until the reply count grows. The server's hit counts then tell whether the
 * second, identical request was answered from the cache.
 */
package com.evvenix.support.component.volley;

import com.evvenix.ApiEndpoints;
import com.evvenix.attention.CompetitionApi;
import com.evvenix.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The cache rule: an api with a lifetime is answered from the cache within it; an api with
 * lifetime 0 always reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GameApiClientTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Holds replies in arrival order; JUnit creates a new instance for each test, so each test
     * starts with an empty list.
     */
    private final List<String> replies = new ArrayList<>();

    @Test
    public void apiWithLifetimeIsAnsweredFromCacheWithinIt() throws Exception {
        send(ApiEndpoints.ALL_CIRCLES_API);
        send(ApiEndpoints.ALL_CIRCLES_API);

        // One server hit for two sends means the second was answered from the cache, with the same
        // text.
        assertEquals(1, backend.server.hits(ApiEndpoints.ALL_CIRCLES_API));
        assertEquals(replies.get(0), replies.get(1));
        assertTrue(replies.get(1).contains("英雄联盟综合"));
    }

    @Test
    public void apiWithLifetimeZeroAlwaysReachesServer() throws Exception {
        send(CompetitionApi.AVAILABLE_GAME_API);
        send(CompetitionApi.AVAILABLE_GAME_API);

        // Two hits for two sends, while the reply text stays the same.
        assertEquals(2, backend.server.hits(CompetitionApi.AVAILABLE_GAME_API));
        assertEquals(replies.get(0), replies.get(1));
    }

    private void send(String api) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("api", api);
        params.put("params[games]", "[\"lol\"]");
        // Records the count before sending, so the wait is for this request's own reply even when
        // earlier replies are already in the list.
        final int before = replies.size();
        GameApiClient.sendRequest(params, "test", new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                replies.add((String) response);
            }
        }, null, true);
        Backend.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return replies.size() > before;
            }
        });
    }
}
