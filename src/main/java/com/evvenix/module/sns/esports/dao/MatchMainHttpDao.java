/*
 * Wraps the competition and dynamic API calls behind one method per endpoint. Each method writes
 * an "api" name into the caller's parameter map and hands the map to GameApiClient with a tag.
 * When the JSON reply arrives, the method turns it into a bean through the inherited
 * parseJsonObject. Every callback reports to the single inherited mIRequestStatusListener, keyed
 * by the caller's requestId, so one listener can serve several calls and tell them apart. Most
 * fetches go through sendRequest with a cache flag, while setMatchRemind, setFocusState and
 * upTopic go through request without one. Any tag can later be passed to cancelNetWorkRequest.
 */
package com.evvenix.module.sns.esports.dao;

import com.evvenix.module.sns.esports.bean.DynamicBean;
import com.evvenix.module.sns.esports.bean.FocusBean;
import com.evvenix.module.sns.esports.bean.HomeBean;
import com.evvenix.module.sns.esports.bean.HomeMatchListBean;
import com.evvenix.module.sns.esports.bean.MatchListBean;
import com.evvenix.module.sns.esports.bean.MatchMainNewsBean;
import com.evvenix.module.sns.esports.bean.MatchRemindbBean;
import com.evvenix.module.sns.esports.bean.MatchScheduleBean;
import com.evvenix.module.sns.esports.bean.MatchSummaryBean;
import com.evvenix.module.sns.esports.bean.PlayerBean;
import com.evvenix.module.sns.esports.bean.ScheduleH5Bean;
import com.evvenix.module.sns.esports.bean.TeamBean;
import com.evvenix.module.sns.esports.bean.UpLikeBean;
import com.evvenix.module.sns.esports.bean.VideoBean;
import com.evvenix.support.component.util.Logger;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.Response;

import java.util.HashMap;

/**
 * Holds no state of its own; the status listener and parseJsonObject are inherited from BaseDao,
 * and the listener must be set before any callback fires or the callback throws
 * NullPointerException.
 */
public class MatchMainHttpDao extends BaseDao {
    /**
     * Tag strings handed to GameApiClient with each request; each method below sends one fixed
     * tag, except getMatchMainPage, whose tag comes from its caller.
     */
    public static final String MATCH_MAIN_PAGE_TAG = "MatchMainPageTAG";
    public static final String MATCH_MAIN_NEWS_TAG = "MatchMainNewsTAG";
    public static final String MATCH_MAIN_SCHEDULE_TAG = "MatchMainScheduleTAG";
    public static final String MATCH_MAIN_SUMMARY_TAG = "MatchMainSummaryTAG";
    public static final String SCHEDULE_H5_TAG = "ScheduleH5TAG";
    public static final String SCHEDULE_H5_TAME_TAG = "ScheduleH5TeamListTAG";
    public static final String MATCH_REMIND = "MatchRemind";
    public static final String FOCUS_TAG = "FocusTAG";
    public static final String PLAYER_LIST_TAG = "PlayerListTag";
    public static final String HOME_TEAM_LIST_TAG = "homeTeamListTag";
    public static final String HOME_MATCH_LIST_TAG = "homeMatchListTag";
    public static final String HOME_VIDEO_LIST_TAG = "homeVideoListTag";
    public static final String HOME_DYNAMIC_LIST_TAG = "homeDynamicListTag";
    public static final String HOME_DYNAMEIC_UP = "homeDynamicUp";

    /**
     * Passes the tag straight to GameApiClient.cancelRequest, so the string must match the one a
     * method sent, for example MATCH_MAIN_NEWS_TAG for getMatchMainNews.
     */
    public void cancelNetWorkRequest(String tag) {
        GameApiClient.cancelRequest(tag);
    }

    /**
     * Unlike the other fetches, the tag is a parameter, so the caller picks the string it will
     * later cancel by; params is mutated and any "api" value the caller put in is overwritten.
     */
    public void getMatchMainPage(HashMap<String, String> params, final int requestId, boolean isShouldCache, String tag) {
        params.put("api", "competition.userhome");
        GameApiClient.sendRequest(params,
                tag,
                new Response.Listener<String>() {
                    @Override
                    public void onStart() {
                        // requestId is final so the anonymous listeners can capture it, and it is
                        // the only value that tells the shared listener which call is reporting.
                        mIRequestStatusListener.onStart(requestId);
                    }

                    @Override
                    public void onResponse(String arg0) {
                        // parseJsonObject returns Object, so the cast throws ClassCastException on
                        // any other type, while a null result passes the cast and reaches
                        // onSuccess as null.
                        HomeBean match = (HomeBean) parseJsonObject(arg0, HomeBean.class);
                        mIRequestStatusListener.onSuccess(requestId, match);
                        // The raw reply is logged only after onSuccess returns, so an exception
                        // thrown by the listener skips the log.
                        Logger.log("jdoe", "MainPage --- > " + arg0);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // onError takes (error, requestId), the reverse of onSuccess's argument
                        // order; errors skip parsing entirely.
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }
                , isShouldCache);
    }

    /**
     * Same flow as getMatchMainPage with the fixed MATCH_MAIN_NEWS_TAG; two calls made before a
     * reply share one tag, so only their requestIds tell their callbacks apart.
     */
    public void getMatchMainNews(HashMap<String, String> params, final int requestId, boolean isShouldCache) {
        params.put("api", "competition.usernews");
        GameApiClient.sendRequest(params,
                MATCH_MAIN_NEWS_TAG,
                new Response.Listener<String>() {
                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    @Override
                    public void onResponse(String arg0) {
                        MatchMainNewsBean news = (MatchMainNewsBean) parseJsonObject(arg0, MatchMainNewsBean.class);
                        mIRequestStatusListener.onSuccess(requestId, news);
                        Logger.log("jdoe", "MainNews --- > " + arg0);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, isShouldCache);
    }

    /**
     * Reply parsed as MatchScheduleBean and passed to onSuccess under the caller's requestId.
     */
    public void getMatchMainSchedule(HashMap<String, String> params, final int requestId, boolean isShouldCache) {
        params.put("api", "competition.compschedule");
        GameApiClient.sendRequest(params,
                MATCH_MAIN_SCHEDULE_TAG,
                new Response.Listener<String>() {
                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    @Override
                    public void onResponse(String arg0) {
                        MatchScheduleBean schedule = (MatchScheduleBean) parseJsonObject(arg0, MatchScheduleBean.class);
                        mIRequestStatusListener.onSuccess(requestId, schedule);
                        Logger.log("jdoe", "MatchSchedule --- >" + arg0);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, isShouldCache);
    }

    /**
     * The caller's map keeps the "api" entry after the call, so reusing one map across methods
     * works only because each method overwrites that key again.
     */
    public void getMatchMainSummary(HashMap<String, String> params, final int requestId, boolean isShouldCache) {
        params.put("api", "competition.userdesc");
        GameApiClient.sendRequest(params,
                MATCH_MAIN_SUMMARY_TAG,
                new Response.Listener<String>() {
                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    @Override
                    public void onResponse(String arg0) {
                        MatchSummaryBean summary = (MatchSummaryBean) parseJsonObject(arg0, MatchSummaryBean.class);
                        mIRequestStatusListener.onSuccess(requestId, summary);
                        Logger.log("jdoe", "MatchSummary --- >" + arg0);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, isShouldCache);
    }

    /**
     * Reply parsed as ScheduleH5Bean under SCHEDULE_H5_TAG.
     */
    public void getScheduleH5Content(HashMap<String, String> params, final int requestId, boolean isShouldCache) {
        params.put("api", "competition.getcompschedulecontent");
        GameApiClient.sendRequest(params,
                SCHEDULE_H5_TAG,
                new Response.Listener<String>() {
                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    @Override
                    public void onResponse(String arg0) {
                        ScheduleH5Bean h5Content = (ScheduleH5Bean) parseJsonObject(arg0, ScheduleH5Bean.class);
                        mIRequestStatusListener.onSuccess(requestId, h5Content);
                        Logger.log("jdoe", "H5Content --- > " + arg0);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, isShouldCache);
    }

    /**
     * Uses its own tag, SCHEDULE_H5_TAME_TAG, separate from getScheduleH5Content's, so cancelling
     * one tag does not target the other; the reply is parsed as MatchListBean.
     */
    public void getScheduleH5ContentTeamList(HashMap<String, String> params, final int requestId, boolean isShouldCache) {
        params.put("api", "competition.phasematchlist");
        GameApiClient.sendRequest(params,
                SCHEDULE_H5_TAME_TAG,
                new Response.Listener<String>() {
                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    @Override
                    public void onResponse(String arg0) {
                        MatchListBean h5Content = (MatchListBean) parseJsonObject(arg0, MatchListBean.class);
                        mIRequestStatusListener.onSuccess(requestId, h5Content);
                        Logger.log("jdoe", "getScheduleH5ContentTeamList ---- > " + arg0);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, isShouldCache);
    }

    /**
     * Goes through GameApiClient.request rather than sendRequest and takes no cache flag; the
     * MatchRemindbBean reply is forwarded without being logged.
     */
    public void setMatchRemind(HashMap<String, String> params, final int requestId) {
        params.put("api", "competition.setmatchnotice");
        GameApiClient.request(params,
                MATCH_REMIND,
                new Response.Listener<String>() {
                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    @Override
                    public void onResponse(String arg0) {
                        MatchRemindbBean remind = (MatchRemindbBean) parseJsonObject(arg0, MatchRemindbBean.class);
                        mIRequestStatusListener.onSuccess(requestId, remind);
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
     * Same request path as setMatchRemind under FOCUS_TAG, but this one logs the raw reply after
     * onSuccess.
     */
    public void setFocusState(HashMap<String, String> params, final int requestId) {
        params.put("api", "competition.subscribe");
        GameApiClient.request(params,
                FOCUS_TAG,
                new Response.Listener<String>() {
                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    @Override
                    public void onResponse(String arg0) {
                        FocusBean match = (FocusBean) parseJsonObject(arg0, FocusBean.class);
                        mIRequestStatusListener.onSuccess(requestId, match);
                        Logger.log("jdoe", "focus ------- > " + arg0);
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
     * Reply parsed as TeamBean under HOME_TEAM_LIST_TAG.
     */
    public void getHomeTeamList(HashMap<String, String> params, final int requestId, boolean isShouldCache) {
        params.put("api", "competition.hometeamlist");
        GameApiClient.sendRequest(params,
                HOME_TEAM_LIST_TAG,
                new Response.Listener<String>() {
                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    @Override
                    public void onResponse(String arg0) {
                        TeamBean match = (TeamBean) parseJsonObject(arg0, TeamBean.class);
                        mIRequestStatusListener.onSuccess(requestId, match);
                        Logger.log("jdoe", "HomeTeamList --- > " + arg0);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, isShouldCache);
    }

    /**
     * Reply parsed as PlayerBean under PLAYER_LIST_TAG.
     */
    public void getPlayerList(HashMap<String, String> params, final int requestId, boolean isShouldCache) {
        params.put("api", "competition.homeplayerlist");
        GameApiClient.sendRequest(params,
                PLAYER_LIST_TAG,
                new Response.Listener<String>() {
                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    @Override
                    public void onResponse(String arg0) {
                        PlayerBean match = (PlayerBean) parseJsonObject(arg0, PlayerBean.class);
                        mIRequestStatusListener.onSuccess(requestId, match);
                        Logger.log("jdoe", "PlayerList --- > " + arg0);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, isShouldCache);
    }

    /**
     * Reply parsed as HomeMatchListBean under HOME_MATCH_LIST_TAG.
     */
    public void getHomeMatchList(HashMap<String, String> params, final int requestId, boolean isShouldCache) {
        params.put("api", "competition.homematchlist");
        GameApiClient.sendRequest(params,
                HOME_MATCH_LIST_TAG,
                new Response.Listener<String>() {
                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    @Override
                    public void onResponse(String arg0) {
                        HomeMatchListBean match = (HomeMatchListBean) parseJsonObject(arg0, HomeMatchListBean.class);
                        mIRequestStatusListener.onSuccess(requestId, match);
                        Logger.log("jdoe", "HomeMatchList --- > " + arg0);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, isShouldCache);
    }

    /**
     * Tagged HOME_VIDEO_LIST_TAG; the reply is parsed as VideoBean.
     */
    public void getVideoList(HashMap<String, String> params, final int requestId, boolean isShouldCache) {
        params.put("api", "competition.supersubjectlist");
        GameApiClient.sendRequest(params,
                HOME_VIDEO_LIST_TAG,
                new Response.Listener<String>() {
                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    @Override
                    public void onResponse(String arg0) {
                        VideoBean news = (VideoBean) parseJsonObject(arg0, VideoBean.class);
                        mIRequestStatusListener.onSuccess(requestId, news);
                        Logger.log("jdoe", "VideoList --- > " + arg0);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, isShouldCache);
    }

    /**
     * The only fetch that uses a dynamic.* API, and the only one passing an extra empty String
     * array after the cache flag, so its arguments fit a different sendRequest signature than the
     * other fetches.
     */
    public void getHomeDynamicList(HashMap<String, String> params, final int requestId, boolean isShouldCache) {
        params.put("api", "dynamic.userdynamiclist");
        GameApiClient.sendRequest(params,
                HOME_DYNAMIC_LIST_TAG,
                new Response.Listener<String>() {
                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    @Override
                    public void onResponse(String arg0) {
                        DynamicBean match = (DynamicBean) parseJsonObject(arg0, DynamicBean.class);
                        mIRequestStatusListener.onSuccess(requestId, match);
                        Logger.log("jdoe", "HomeDynamicList --- > " + arg0);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, isShouldCache, new String[0]);
    }

    /**
     * Sends through request like setMatchRemind, with an empty String array as the last argument;
     * the UpLikeBean reply is forwarded without being logged.
     */
    public void upTopic(HashMap<String, String> params, final int requestId) {
        params.put("api", "useraction.add");
        GameApiClient.request(params,
                HOME_DYNAMEIC_UP,
                new Response.Listener<String>() {
                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    @Override
                    public void onResponse(String arg0) {
                        UpLikeBean match = (UpLikeBean) parseJsonObject(arg0, UpLikeBean.class);
                        mIRequestStatusListener.onSuccess(requestId, match);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, new String[0]);
    }
}
