/*
 * Fetches the user's notice list. getMyNotice sets the notice endpoint in params and sends the
 * request under a fixed tag. It parses the reply into MyNoticeBean and reports start, success or
 * error to the BaseDao listener with the caller's requestId.
 */
package com.evvenix.module.sns.match.dao;

import com.evvenix.ApiEndpoints;
import com.evvenix.module.sns.match.bean.MyNoticeBean;
import com.evvenix.support.component.util.Logger;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;

public class MyNoticeHttpDao extends BaseDao {

    /**
     * A fixed string shared by every instance, so all notice requests share one cancel tag.
     */
    private final static String MY_NOTICE_TAG = "MyNoticeTag";

    /**
     * Cancels whatever tag it is given; getMyNotice files its requests under MY_NOTICE_TAG.
     */
    public void cancelRequests(String tag) {
        GameApiClient.cancelRequest(tag);
    }

    public void getMyNotice(HashMap<String, String> params, final int requestId, boolean hasCache) {

        // Overwrites any "api" value already in the caller's map.
        params.put("api", ApiEndpoints.MY_NOTICE_API);

        GameApiClient.sendRequest(params, MY_NOTICE_TAG, new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                MyNoticeBean bean = parseJsonObject(response, MyNoticeBean.class);
                mIRequestStatusListener.onSuccess(requestId, bean);

                Logger.log("hulei", "MyNotice ---- > " + response);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, hasCache);
    }


}
