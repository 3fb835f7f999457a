/*
 * Sends the game-binding form to the server as the "user.savegameinfo" call and reports start,
 * parsed result or error to the listener held by BaseDao, each marked with the caller's
 * requestCode.
 */
package com.evvenix.module.user.dao;

import android.text.TextUtils;

import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.module.user.ui.activity.GameBindActivity;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.Response;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.Map;

public class GameInfoDao extends BaseDao {

    /**
     * 取消网络请求
     */
    public void cancelNetworkRequest(String tag) {
        // Cancels every pending request sent with this tag, which for saveGameInfo is
        // GameBindActivity.REQUEST_TAG.
        GameApiClient.cancelRequest(tag);
    }

    /**
     * 保存游戏信息 接口
     */
    public void saveGameInfo(final int requestCode, Map<String, String> params) {
    	// Writes into the caller's map and replaces any "api" entry it already held.
    	params.put("api", "user.savegameinfo");
        // The tag comes from GameBindActivity, so cancelling with REQUEST_TAG aborts a
        // save that is still running.
        GameApiClient.request(params, GameBindActivity.REQUEST_TAG, new Response.Listener() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestCode);
            }

            @Override
            public void onResponse(Object response) {
                String json = (String) response;
                // An empty or null body is still reported as success with a null bean, so the
                // listener must handle null rather than expect onError.
                if (!TextUtils.isEmpty(json)) {
                    BooleanBean bean = parseJsonObject(json, BooleanBean.class);
                    mIRequestStatusListener.onSuccess(requestCode, bean);
                } else {
                    mIRequestStatusListener.onSuccess(requestCode, null);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestCode);
            }
        }, new String[0]);
    }

}
