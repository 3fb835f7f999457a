/*
 * Fetches the task-center list and the user's coin info, passing each parsed bean to the listener
 * inherited from BaseDao. Each method uses its endpoint name both as the "api" value and as the
 * request tag. So cancelNetworkRequest("taskcenter.list") or cancelNetworkRequest("coins.info")
 * targets one specific call.
 */
package com.evvenix.module.user.dao;

import android.content.Context;

import com.evvenix.module.user.bean.CoinsBean;
import com.evvenix.module.user.bean.TaskListBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;

public class TaskDao extends BaseDao {

    private Context mContext;

    public TaskDao(Context context) {
        this.mContext = context;
    }

    public void cancelNetworkRequest(String tag) {
        GameApiClient.cancelRequest(tag);
    }

    /**
     * Goes through sendRequest with caching off (false) and an empty extra-argument array. The
     * reply becomes a TaskListBean.
     */
    public void getTaskList(HashMap<String, String> data, final int requestId) {
        data.put("api", "taskcenter.list");
        GameApiClient.sendRequest(data, "taskcenter.list", new VolleyCallbacks.ResponseCallback<String>() {
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                TaskListBean bean = parseJsonObject(response, TaskListBean.class);
                mIRequestStatusListener.onSuccess(requestId, bean);
            }

            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, false, new String[0]);
    }

    /**
     * Unlike getTaskList, this goes through sendPostRequest with no cache flag. The reply becomes
     * a CoinsBean.
     */
    public void getCoinsInfo(HashMap<String, String> data, final int requestId) {
        data.put("api", "coins.info");
        GameApiClient.sendPostRequest(data, "coins.info", new VolleyCallbacks.ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                CoinsBean bean = parseJsonObject(response, CoinsBean.class);
                mIRequestStatusListener.onSuccess(requestId, bean);
            }

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        });
    }
}
