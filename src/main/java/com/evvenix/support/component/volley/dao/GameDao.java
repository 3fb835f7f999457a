package com.evvenix.support.component.volley.dao;

import android.content.Context;

import com.evvenix.ApiEndpoints;
import com.evvenix.bean.AdvertDataBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;

import java.util.HashMap;

/**
 * Requests about a game's own content that several screens share. Results go to the listener
 * with the caller's requestId.
 */
public class GameDao extends BaseDao {

    /** The game an advert list is asked for when the caller names none: the app's own adverts. */
    public static final String APP_GAME = "esportsapp";

    private static final String TAG = "GameDao";

    /**
     * context: the screen's; the requests themselves run on the application's queue.
     */
    public GameDao(Context context) {
    }

    /**
     * The adverts shown at the head of a list: params[position] names the place (e.g. "topic_top"),
     * params[game] the game (APP_GAME when missing). Parsed as AdvertDataBean. useCache as in
     * GameApiClient.sendRequest.
     */
    public void getHeroAdvertList(HashMap<String, String> params, final int requestId, boolean useCache) {
        if (!params.containsKey("params[game]")) {
            params.put("params[game]", APP_GAME);
        }
        params.put("api", ApiEndpoints.AD_LIST_BY_GAME_API);
        GameApiClient.sendRequest(params, TAG, new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onStart() {
                if (mIRequestStatusListener != null) {
                    mIRequestStatusListener.onStart(requestId);
                }
            }

            @Override
            public void onResponse(Object response) {
                AdvertDataBean bean = parseJsonObject((String) response, AdvertDataBean.class);
                if (mIRequestStatusListener != null) {
                    mIRequestStatusListener.onSuccess(requestId, bean);
                }
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mIRequestStatusListener != null) {
                    mIRequestStatusListener.onError(error, requestId);
                }
            }
        }, useCache, new String[]{"v2"});
    }
}
