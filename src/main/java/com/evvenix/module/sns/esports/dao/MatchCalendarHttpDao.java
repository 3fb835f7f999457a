/*
 * Sends four API requests through VolleyUtil, each tagged with MATCHCALENDAR, and reports their
 * progress to the inherited mIRequestStatusListener. Every request method writes its own api value
 * into the caller's map. On response it parses the body into a bean with parseJsonObject and
 * passes that bean to onSuccess with the caller's requestCode; errors go to onError with the same
 * code. initTag sets the tag before requests go out, and onDestroy cancels requests under a tag
 * and clears the listener, so it must come last.
 */
package com.evvenix.module.sns.esports.dao;

import com.evvenix.module.sns.esports.bean.MatchCalendarBean;
import com.evvenix.module.sns.esports.bean.MatchCalendarFollow;
import com.evvenix.module.sns.esports.bean.MatchCalendarListBean;
import com.evvenix.support.component.util.LogUtil;
import com.evvenix.support.component.volley.Response;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.VolleyUtil;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;

public class MatchCalendarHttpDao extends BaseDao {

    /**
     * Tag attached to every request; initTag replaces it, and it must equal the tag later passed
     * to onDestroy for those requests to be cancelled.
     */
    public String MATCHCALENDAR = "MatchCalendar";

    public void getMatchCalendarInfo(HashMap<String, String> map, final int requestCode, boolean dialog) {

        // Overwrites any api entry already in the caller's map, so the map is changed in place,
        // and reusing it for another call here just replaces this value.
        map.put("api", "competition.compcalendar");
        VolleyUtil.request(map, MATCHCALENDAR, new Response.Listener<String>() {
                    @Override
                    public void onStart() {
                        // requestCode is final so the anonymous listeners can capture it, and it
                        // is echoed in every callback so one listener can tell several requests
                        // apart.
                        mIRequestStatusListener.onStart(requestCode);
                    }

                    @Override
                    public void onResponse(String response) {
                        handleCalendarResponse(response);
                    }

                    private void handleCalendarResponse(String response) {
                        // The parsed bean is cast to MatchCalendarBean and passed on unchanged;
                        // the detail call below parses into MatchCalendarListBean instead.
                        MatchCalendarBean temp = (MatchCalendarBean) parseJsonObject(response, MatchCalendarBean.class);
                        mIRequestStatusListener.onSuccess(requestCode, temp);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestCode);
                    }
                }, dialog
        );
    }

    public void getMatchCalendarItmeInfo(HashMap<String, String> map, final int requestCode, boolean dialog) {
        map.put("api", "competition.calendardetail");
        VolleyUtil.request(map, MATCHCALENDAR, new Response.Listener<String>() {
                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestCode);
                    }

                    @Override
                    public void onResponse(String response) {
                        handleCalendarResponse(response);
                    }

                    private void handleCalendarResponse(String response) {
                        MatchCalendarListBean temp = (MatchCalendarListBean) parseJsonObject(response, MatchCalendarListBean.class);
                        mIRequestStatusListener.onSuccess(requestCode, temp);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestCode);
                    }
                }, dialog
        );
    }

    public void getMatchCalendarConcern(HashMap<String, String> map, final int requestCode, boolean dialog) {
        map.put("api", "competition.havefocus");
        VolleyUtil.request(map, MATCHCALENDAR, new Response.Listener<String>() {
                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestCode);
                    }

                    @Override
                    public void onResponse(String response) {
                        handleCalendarResponse(response);
                    }

                    private void handleCalendarResponse(String response) {
                        // Logs the raw response before parsing; this is the only one of the four
                        // calls that does.
                        LogUtil.log("wtu_FOLLOW", "关注====" + "response" + "===" + response);
                        // Parses into MatchCalendarFollow, the same type SetConcern uses, so both
                        // responses expose if_focus.
                        MatchCalendarFollow temp = (MatchCalendarFollow) parseJsonObject(response, MatchCalendarFollow.class);
                        mIRequestStatusListener.onSuccess(requestCode, temp);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestCode);
                    }
                }, dialog
        );
    }

    /**
     * Sends the competition.focus call with the same callback chain as the other three methods.
     */
    public void SetConcern(HashMap<String, String> map, final int requestCode, boolean dialog) {
        map.put("api", "competition.focus");
        VolleyUtil.request(map, MATCHCALENDAR, new Response.Listener<String>() {
                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestCode);
                    }

                    @Override
                    public void onResponse(String response) {
                        handleCalendarResponse(response);
                    }

                    private void handleCalendarResponse(String response) {
                        MatchCalendarFollow temp = (MatchCalendarFollow) parseJsonObject(response, MatchCalendarFollow.class);
                        mIRequestStatusListener.onSuccess(requestCode, temp);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestCode);
                    }
                }, dialog
        );
    }

    /**
     * Cancels pending requests under the given tag, then sets the listener to null; no request may
     * start after this, because every callback calls the listener without a null check.
     */
    public void onDestroy(String tag) {
        VolleyUtil.cancelRequests(tag);
        mIRequestStatusListener = null;
    }

    /**
     * Must run before the request methods, because each request reads the tag when it is sent.
     */
    public void initTag(String tag) {
        MATCHCALENDAR = tag;
    }

}
