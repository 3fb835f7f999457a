/*
 * Requests the esports channel's catalogue, team, player, game and match lists, and sets match
 * reminders and follows, through GameApiClient. Each method writes an "api" name into the caller's
 * map, issues the request under a tag, and forwards start, parsed success and error to the
 * inherited mIRequestStatusListener with the caller's requestId. Tags other than the per-object
 * MATCHLIST are recorded in mCallerTags before their request is made. onDestroy then cancels
 * MATCHLIST, its argument and every recorded tag before dropping the listener.
 */
package com.evvenix.module.sns.esports.dao;

import android.util.Log;

import com.evvenix.anzoplayer.util.Logger;
import com.evvenix.module.sns.esports.bean.FocusBean;
import com.evvenix.module.sns.esports.bean.GameListBean;
import com.evvenix.module.sns.esports.bean.MatchEventListBean;
import com.evvenix.module.sns.esports.bean.MatchListBean;
import com.evvenix.module.sns.esports.bean.MatchPlayerListBean;
import com.evvenix.module.sns.esports.bean.MatchRemindbBean;
import com.evvenix.module.sns.esports.bean.MatchTeamListBean;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.Response;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 约战赛事频道对应
 */
public class MatchListHttpDao extends BaseDao {

    /**
     * This object's own request tag for the catalogue, team, player and reminder calls, so
     * cancelling it stops all of them together and no other object's. getGameList also uses it as
     * the Log tag.
     */
    public final String MATCHLIST = "MatchList" + System.identityHashCode(this);

    /**
     * Unlike MATCHLIST, this string is static and the same for every instance, so it does not
     * single out this object's focus requests; setCancelOrAddFocus records it in mCallerTags so
     * that onDestroy still cancels it.
     */
    public static final String FOCUS_TAG = "FocusTAG";

    /**
     * Holds every tag other than MATCHLIST that a request here was issued under. A tag used
     * repeatedly is kept once, and the set grows until onDestroy cancels each entry and empties
     * it.
     */
    private final HashSet<String> mCallerTags = new HashSet<>();

    public void getMatchCataList(HashMap<String,String> params, int requestId, boolean update){
        // put overwrites any earlier "api" entry in the caller's map, and a null map throws before
        // the request. Tagging with MATCHLIST means onDestroy cancels this request without
        // anything being added to mCallerTags.
        params.put("api","competition.complist");
        GameApiClient.request(params,MATCHLIST,new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                // Assumes the response arrives as a String; any other type throws
                // ClassCastException here.
                String response  = (String) result;
                parseResponse(response);
            }

            public void parseResponse (String result){
                Logger.debug("wtu_895","response1111111111===="+result);
                MatchEventListBean resp = parseJsonObject(result, MatchEventListBean.class);
                mIRequestStatusListener.onSuccess(requestId, resp);
            }

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        },update);
    }


    /**
     * 获取战队列表
     * @param params 参数
     * @param requestId 请求id
     * @param update 是否更新
     */
    public void getMatchTeamList(HashMap<String,String> params, int requestId, boolean update){
        // Same flow as getMatchCataList with api competition.teamlist, parsed into
        // MatchTeamListBean.
        params.put("api","competition.teamlist");
        GameApiClient.request(params,MATCHLIST,new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                String response  = (String) result;
                parseResponse(response);
            }

            public void parseResponse (String result){
                Logger.debug("wtu_895","response222222222222===="+result);
                MatchTeamListBean resp = parseJsonObject(result, MatchTeamListBean.class);
                mIRequestStatusListener.onSuccess(requestId, resp);
                // Logged after onSuccess, so this line is skipped if the listener throws.
                Logger.debug("devlog","matchTeam --- > "+ result);
            }

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        },update);
    }


    /**
     * 获取可以用的游戏列表
     * @param params 参数
     * @param requestId 请求id
     * @param update 是否更新
     */
    public void getGameList(HashMap<String,String> params,String tag, int requestId, boolean update){
        // Argument order differs from getMatchList: here tag is second, there it is last. The
        // caller chooses the tag; that tag or onDestroy cancels this request.
        mCallerTags.add(tag);
        params.put("api","competition.getavailablegame");
        // The caller's tag, recorded in mCallerTags just before, is used instead of MATCHLIST, so
        // onDestroy cancels this request even when it is given a different tag.
        GameApiClient.request(params,tag,new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                String response  = (String) result;
                parseResponse(response);
            }

            public void parseResponse (String result){
                Log.i(MATCHLIST,"getGameList:" +result);
                GameListBean resp = parseJsonObject(result, GameListBean.class);
                mIRequestStatusListener.onSuccess(requestId, resp);
            }

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        },update);
    }

    /**
     * 获取选手列表
     * @param params 参数
     * @param requestId 请求id
     * @param update 是否更新
     */
    public void getMatchPlayerList(HashMap<String,String> params, int requestId, boolean update){
        // Same flow with api competition.playerlist under MATCHLIST, parsed into
        // MatchPlayerListBean.
        params.put("api","competition.playerlist");
        GameApiClient.request(params,MATCHLIST,new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                String response  = (String) result;
                parseResponse(response);
            }

            public void parseResponse (String result){
                Logger.debug("wtu_895","response3333333333===="+result);
                MatchPlayerListBean resp = parseJsonObject(result, MatchPlayerListBean.class);
                mIRequestStatusListener.onSuccess(requestId, resp);
            }

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        },update);
    }



    public void getMatchList(HashMap<String,String> params, int requestId, boolean update,String tag){
        // The tag, passed last here, is recorded before the request so that onDestroy cancels it;
        // calling twice with the same tag leaves a single entry.
        mCallerTags.add(tag);
        // Asks for competition.matchlist; the body is parsed into MatchListBean.
        params.put("api","competition.matchlist");
        GameApiClient.request(params,tag,new Response.Listener() {
            @Override
            public void onResponse(Object result) {
                String response  = (String) result;
                parseResponse(response);
            }

            public void parseResponse (String result){
                Logger.debug("wtu_895","responseAAAAAAAAAAAAA===="+result);
                MatchListBean resp = parseJsonObject(result, MatchListBean.class);
                mIRequestStatusListener.onSuccess(requestId, resp);
            }

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestId);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestId);
            }
        },update);
    }



    public void setMatchRemind(HashMap<String, String> params,  int requestId) {
        // Uses the GameApiClient.request overload without an update flag; the request is tagged
        // MATCHLIST, so mCallerTags is left unchanged.
        params.put("api","competition.setmatchnotice");
        GameApiClient.request(params,MATCHLIST,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object result) {
                        String response = (String) result;
                        parseResponse(response);
                    }

                    public void parseResponse(String result) {
                        MatchRemindbBean resp = parseJsonObject(result, MatchRemindbBean.class);
                        mIRequestStatusListener.onSuccess(requestId, resp);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                });
    }


    /**
     * 关注和取消关注
     * @param params 请求参数
     * @param requestId 请求id
     */
    public void setCancelOrAddFocus(HashMap<String, String> params,  int requestId) {
        params.put("api","competition.focus");
        // FOCUS_TAG is added on every call, but the set keeps one entry, which onDestroy cancels
        // along with the other recorded tags.
        mCallerTags.add(FOCUS_TAG);
        GameApiClient.request(params,FOCUS_TAG,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object result) {
                        String response = (String) result;
                        parseResponse(response);
                    }

                    public void parseResponse(String result){
                        FocusBean resp = parseJsonObject(result, FocusBean.class);
                        mIRequestStatusListener.onSuccess(requestId, resp);
                        // As in getMatchTeamList, the body is logged only after the listener's
                        // onSuccess returns.
                        Logger.debug("devlog","Teamsfocus --- > "+ result);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                });
    }

    /**
     * Cancels the given tag together with MATCHLIST and every other tag used here (FOCUS_TAG too),
     * so no request can call back into the cleared listener. Requests are cancelled before the listener is
     * cleared. Every callback here calls mIRequestStatusListener with no null check, so a listener
     * must be set again before this object issues new requests.
     */
    public void onDestroy(String tag) {
        // The argument is cancelled even if no request here used it; if it is also in mCallerTags
        // it is cancelled a second time by the loop.
        GameApiClient.cancelRequest(tag);
        GameApiClient.cancelRequest(MATCHLIST);
        for (String callerTag : mCallerTags) {
            GameApiClient.cancelRequest(callerTag);
        }
        // Emptying the set means a later onDestroy cancels only its argument and MATCHLIST until
        // new requests record tags again.
        mCallerTags.clear();
        this.mIRequestStatusListener = null;
    }

}
