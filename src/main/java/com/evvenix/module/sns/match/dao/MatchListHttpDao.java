/*
 * Sends the match screen's HTTP requests through GameApiClient and reports each one to the
 * listener inherited from BaseDao. Every public method writes an "api" key into the caller's
 * params map and files the request under a cancel tag. On reply, it parses the string body with
 * parseJsonObject into that endpoint's bean and passes it to onSuccess with the caller's
 * requestId; onStart and onError carry the same requestId, so one listener can tell several
 * concurrent requests apart. The category, team, player and remind requests share the per-instance
 * MATCHLIST tag, while getMatchList and setCancelOrAddFocus record their tags in mCallerTags.
 * onDestroy cancels all of these and clears the listener, so it must be the last call.
 */
package com.evvenix.module.sns.match.dao;

import com.evvenix.ApiEndpoints;
import com.evvenix.anzoplayer.util.Logger;
import com.evvenix.module.sns.homepage.bean.FocusBean;
import com.evvenix.module.sns.homepage.bean.MatchPlayerListBean;
import com.evvenix.module.sns.homepage.bean.MatchTeamListBean;
import com.evvenix.module.sns.match.bean.MatchEventListBean;
import com.evvenix.module.sns.match.bean.MatchListBean;
import com.evvenix.module.sns.match.bean.MatchRemindbBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;
import java.util.HashSet;

public class MatchListHttpDao extends BaseDao {

    /**
     * This object's own tag for the category, team, player and remind requests, so cancelling it
     * stops all four together and no other object's. getMatchList uses the caller's tag and
     * setCancelOrAddFocus uses FOCUS_TAG; onDestroy cancels those too.
     */
    public final String MATCHLIST = "MatchList" + System.identityHashCode(this);

    /**
     * Tags other than MATCHLIST under which this object has sent requests, kept so onDestroy can
     * cancel them; as a set, a tag used by many calls is stored once.
     */
    private final HashSet<String> mCallerTags = new HashSet<String>();


    public MatchListHttpDao() {
        super();
    }


    /**  拉取赛事分类*/
    public void getMatchCataList(HashMap<String, String> params, final int requestId, boolean hasCache) {

        // put changes the caller's own map and overwrites any "api" value already in it, so a map
        // reused for another method is retargeted by that method.
        params.put("api", "competition.complist");

        // hasCache is passed straight to sendRequest, which makes the cached-or-fresh choice.
        GameApiClient.sendRequest(params, MATCHLIST, new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                Logger.log("wtu_895","response1111111111===="+response);
                MatchEventListBean bean = parseJsonObject(response, MatchEventListBean.class);
                // The listener tells this MatchEventListBean apart from other replies by
                // requestId, which every callback here returns unchanged.
                mIRequestStatusListener.onSuccess(requestId, bean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors carry the same requestId as onStart, so the listener can close out the
                // request it opened.
                mIRequestStatusListener.onError(error, requestId);
            }
        }, hasCache);


    }


    /**  拉取赛事球队列表*/
    public void getMatchTeamList(HashMap<String, String> params, final int requestId, boolean hasCache) {

        // Same flow as getMatchCataList; only the "api" value and the parsed bean type,
        // MatchTeamListBean, differ.
        params.put("api", "competition.teamlist");

        GameApiClient.sendRequest(params, MATCHLIST, new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {

                Logger.log("wtu_895","response222222222222===="+response);
                MatchTeamListBean bean = parseJsonObject(response, MatchTeamListBean.class);
                mIRequestStatusListener.onSuccess(requestId, bean);

                Logger.log("hulei", "matchTeam --- > " + response);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, hasCache);


    }

    /** 拉取赛事球员列表*/
    public void getMatchPlayerList(HashMap<String, String> params, final int requestId, boolean hasCache) {

        // Same flow again, with the player-list endpoint and MatchPlayerListBean.
        params.put("api", "competition.playerlist");

        GameApiClient.sendRequest(params, MATCHLIST, new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {

                Logger.log("wtu_895","response3333333333===="+response);
                MatchPlayerListBean bean = parseJsonObject(response, MatchPlayerListBean.class);
                mIRequestStatusListener.onSuccess(requestId, bean);


            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, hasCache);


    }



    /**
     * Static and fixed, unlike MATCHLIST, so every instance files its focus requests under this
     * same string.
     */
    public final static String FOCUS_TAG = "FocusTAG";


    /** 拉取赛事列表 */
    public void getMatchList(final HashMap<String, String> params, final int requestId, boolean hasCache,
                             String mTagName) {

        params.put("api", ApiEndpoints.MATCH_LIST_API);

        // The tag comes from the caller; that tag or onDestroy cancels this request.
        mCallerTags.add(mTagName);
        // Unlike the other fetches, the tag is supplied per call, so a caller can cancel just this
        // list request with its own tag while the others stay under MATCHLIST.
        GameApiClient.sendRequest(params, mTagName, new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                Logger.log("wtu_895","responseAAAAAAAAAAAAA===="+response);
                MatchListBean bean = parseJsonObject(response, MatchListBean.class);
                mIRequestStatusListener.onSuccess(requestId, bean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, hasCache);
    }


    /**
     * 发送赛事提醒
     */
    public void setMatchRemind(final HashMap<String, String> params, final int requestId) {

        params.put("api", ApiEndpoints.SET_MATCH_NOTICE_API);

        // The remind and focus calls go through GameApiClient.request instead of sendRequest, take
        // no cache flag, and pass the extra array {"v2"}.
        GameApiClient.request(params,MATCHLIST, new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                MatchRemindbBean bean = parseJsonObject(response, MatchRemindbBean.class);
                mIRequestStatusListener.onSuccess(requestId, bean);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, new String[]{"v2"});
    }

    /** 添加或取消关注 */
    public void setCancelOrAddFocus(final HashMap<String, String> params, final int requestId) {

        params.put("api", ApiEndpoints.FOCUS_API_ALT);
        // Recorded before sending, so onDestroy cancels it even if the reply has not yet arrived.
        mCallerTags.add(FOCUS_TAG);
        GameApiClient.request(params, FOCUS_TAG, new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }

            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                FocusBean bean = parseJsonObject(response, FocusBean.class);
                mIRequestStatusListener.onSuccess(requestId, bean);
                Logger.log("hulei", "Teamsfocus --- > " + response);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        }, new String[]{"v2"});
    }


    /**
     * Requests filed under tag, MATCHLIST and every other tag used here are cancelled. The
     * listener is then cleared, and every callback in this class dereferences it, so this DAO must
     * not be used after this call.
     */
    public void onDestroy(String tag) {
        GameApiClient.cancelRequest(tag);
        GameApiClient.cancelRequest(MATCHLIST);
        // The recorded tags are the caller tags given to getMatchList and FOCUS_TAG.
        for (String callerTag : mCallerTags) {
            GameApiClient.cancelRequest(callerTag);
        }
        mCallerTags.clear();
        mIRequestStatusListener = null;
    }


}
