/*
 * Sends the match-calendar network requests and passes each parsed reply to the request-status
 * listener inherited from BaseDao. Every request method takes the same path: it writes an endpoint
 * under the "api" key into the caller's parameter map and sends that map through GameApiClient,
 * tagged with MATCHCALENDAR. It then reports onStart, casts the reply to a String, parses it into
 * a bean class and reports onSuccess, or reports onError. Each callback carries the caller's
 * requestId, so one listener can tell the calls apart. Call initTag before sending, and call
 * onDestroy with the same tag to cancel the requests and detach the listener.
 */
package com.evvenix.module.sns.calendar.dao;

import com.evvenix.ApiEndpoints;
import com.evvenix.module.sns.calendar.bean.MatchCalendarBean;
import com.evvenix.module.sns.calendar.bean.MatchCalendarFollow;
import com.evvenix.module.sns.calendar.bean.MatchCalendarListBean;
import com.evvenix.support.component.util.Logger;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;

public class MatchCalendarHttpDao extends BaseDao {

    /**
     * This field is read each time a request is sent, so a value set by initTag affects only
     * requests made after that call.
     */
    public String MATCHCALENDAR = "MatchCalendar";

    /**
     * 网络请求获取游戏比赛信息
     */
    public void getMatchCalendarInfo(HashMap<String, String> param, final int requestId,
                                     boolean isNeedCache) {
        // The caller's map is changed in place, so reusing one map across these methods overwrites
        // the previous api entry.
        param.put("api", ApiEndpoints.COMP_CALENDAR_API);
        // isNeedCache is passed through unchanged; this class does no caching of its own.
        GameApiClient.sendRequest(param, MATCHCALENDAR, new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                // The cast expects GameApiClient to deliver a String; any other type throws
                // ClassCastException here.
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                // The requestId captured from the method argument goes back with the bean, so
                // callers with several requests in flight can route each result.
                MatchCalendarBean bean = MatchCalendarHttpDao.parseJsonObject(response, MatchCalendarBean.class);
                mIRequestStatusListener.onSuccess(requestId, bean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isNeedCache);
    }


    /***
     * 网络请求获取游戏比赛项的时间
     */

    public void getMatchCalendarItmeInfo(HashMap<String, String> param, final int requestId,
                                         boolean isNeedCache) {
        param.put("api", ApiEndpoints.CALENDAR_DETAIL_API);
        GameApiClient.sendRequest(param, MATCHCALENDAR, new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                // The detail call parses into MatchCalendarListBean, while the other calls share
                // the same tag and listener and differ only in endpoint and bean class.
                MatchCalendarListBean bean = MatchCalendarHttpDao.parseJsonObject(response, MatchCalendarListBean.class);
                mIRequestStatusListener.onSuccess(requestId, bean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isNeedCache);
    }


    /**
     * @press 判断是否关注赛程
     */

    public void getMatchCalendarConcern(HashMap<String, String> param, final int requestId,
                                        boolean isNeedCache) {
        param.put("api", ApiEndpoints.HAVE_FOCUS_API);//判断用户是否关注赛程
        GameApiClient.sendRequest(param, MATCHCALENDAR, new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                Logger.log("wtu_FOLLOW", "关注====response===" + response);
                // This is the same bean class that SetConcern uses, so a listener shared by both
                // can tell them apart only by requestId.
                MatchCalendarFollow bean = MatchCalendarHttpDao.parseJsonObject(response, MatchCalendarFollow.class);
                mIRequestStatusListener.onSuccess(requestId, bean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isNeedCache);
    }


    /**
     * 设置关注或取消关注赛程
     */

    public void SetConcern(HashMap<String, String> param, final int requestId, boolean isNeedCache) {

        // No follow or unfollow flag is added here, so which of the two happens depends on the
        // entries the caller already put in param.
        param.put("api", ApiEndpoints.FOCUS_API);//设置关注
        GameApiClient.sendRequest(param, MATCHCALENDAR, new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                MatchCalendarFollow bean = MatchCalendarHttpDao.parseJsonObject(response, MatchCalendarFollow.class);
                mIRequestStatusListener.onSuccess(requestId, bean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, isNeedCache);


    }

    public void onDestroy(String tag) {
        // Pass the tag these requests were sent with, which is normally the current MATCHCALENDAR
        // value.
        GameApiClient.cancelRequest(tag);
        // The listener is cleared only after the cancel call, so pending requests for the tag are
        // asked to stop before the listener goes away.
        mIRequestStatusListener = null;
    }

    public void initTag(String tag) {
        MATCHCALENDAR = tag;
    }
}
