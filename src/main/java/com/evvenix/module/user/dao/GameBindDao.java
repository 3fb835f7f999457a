/*
 * Loads and saves the game accounts a user has bound, and fetches a server list. Each method
 * writes a fixed endpoint name into the caller's map under "api" and reports to the listener
 * inherited from BaseDao. getGameBindData parses the reply by hand with fastjson, keeps only its
 * "data" array, and turns a parse failure into an onError call. The other two parse into beans
 * with parseJsonObject. Requests are grouped by the caller's tag, which cancelRequest takes.
 */
package com.evvenix.module.user.dao;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.module.user.bean.GameBindInfoBean;
import com.evvenix.module.user.bean.TwoStageListTempletBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;

public class GameBindDao extends BaseDao {

    /**
     * Log tag only. The request methods take a parameter also named tag, which shadows this field
     * inside them, so the callbacks write GameBindDao.this.tag to reach it.
     */
    private String tag = "GameBindDao";

    /**
     * isCache and an empty extra-argument array are forwarded to sendRequest.
     */
    public void getGameBindData(HashMap<String, String> params, String tag, final int requestId, boolean isCache) {
        params.put("api", "user.getgamebindinfo");
        GameApiClient.sendRequest(params, tag, new VolleyCallbacks.ResponseCallback<String>() {
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                Log.i(GameBindDao.this.tag, "getGameBindData:" + response);
                // The bean is created before parsing, so the listener never receives null here. If
                // the reply is null, not an object, or otherwise unparseable, the exception is
                // caught and reported to the listener through onError.
                GameBindInfoBean gameInfoBean = new GameBindInfoBean();
                try {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                    // Only the "data" array is kept on the bean, and any other top-level fields in
                    // the reply are dropped.
                    com.alibaba.fastjson.JSONArray bindGameArry = jsonObject.getJSONArray("data");
                    gameInfoBean.setData(bindGameArry);
                } catch (Exception e) {
                    e.printStackTrace();
                    mIRequestStatusListener.onError(new VolleyError(e), requestId);
                    return;
                }

                // Reached only when the reply was parsed.
                mIRequestStatusListener.onSuccess(requestId, gameInfoBean);
            }

            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isCache, new String[0]);
    }

    /**
     * Saves a new binding. It goes through GameApiClient.request rather than sendRequest and
     * passes no cache flag. The reply is parsed as BooleanBean.
     */
    public void bindGameData(HashMap<String, String> params, String tag, final int requestId) {
        params.put("api", "user.addgamebindinfo");
        GameApiClient.request(params, tag, new VolleyCallbacks.ResponseCallback<String>() {
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                Log.i(GameBindDao.this.tag, "bindGameData:" + response);
                BooleanBean bindGameOkBean = parseJsonObject(response, BooleanBean.class);
                mIRequestStatusListener.onSuccess(requestId, bindGameOkBean);
            }

            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, new String[0]);
    }

    /**
     * The server list is parsed into TwoStageListTempletBean. Unlike getGameBindData, this method
     * logs nothing and has no catch of its own.
     */
    public void getGameServerData(HashMap<String, String> params, String tag, final int requestId, boolean isCache) {
        params.put("api", "user.getserverlist");
        GameApiClient.sendRequest(params, tag, new VolleyCallbacks.ResponseCallback<String>() {
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                TwoStageListTempletBean serverListBean = parseJsonObject(response, TwoStageListTempletBean.class);
                mIRequestStatusListener.onSuccess(requestId, serverListBean);
            }

            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isCache, new String[0]);
    }

    public void cancelRequest(String tag) {
        GameApiClient.cancelRequest(tag);
    }
}
