/*
 * Sends the homepage, schedule, team, player, video, feed, remind, subscribe and like requests
 * through GameApiClient and turns each JSON reply into a typed bean. Each of the fourteen request
 * methods follows the same path: it writes an "api" entry into the caller's params map and sends
 * under a tag. Its anonymous callbacks then report onStart, onSuccess with the parsed bean, or
 * onError to the listener inherited from BaseDao, each with the caller's requestId. Eleven calls
 * go through sendRequest with a fromDB flag, while remind, subscribe and like go through request
 * with a trailing string array. A tag can be handed to cancelNetWorkRequest, which forwards it to
 * GameApiClient.cancelRequest.
 */
package com.evvenix.module.sns.homepage.dao;

import com.evvenix.ApiEndpoints;
import com.evvenix.attention.GameManager;
import com.evvenix.module.sns.homepage.bean.FocusBean;
import com.evvenix.module.sns.homepage.bean.HomeBean;
import com.evvenix.module.sns.homepage.bean.HomeMatchListBean;
import com.evvenix.module.sns.homepage.bean.MatchMainNewsBean;
import com.evvenix.module.sns.homepage.bean.MatchScheduleBean;
import com.evvenix.module.sns.homepage.bean.MatchSummaryBean;
import com.evvenix.module.sns.homepage.bean.PlayerBean;
import com.evvenix.module.sns.homepage.bean.ScheduleH5Bean;
import com.evvenix.module.sns.homepage.bean.TeamBean;
import com.evvenix.module.sns.homepage.bean.VideoBean;
import com.evvenix.module.sns.match.bean.MatchListBean;
import com.evvenix.module.sns.match.bean.MatchRemindbBean;
import com.evvenix.module.sns.topic.bean.FeedsListBean;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.support.component.util.Logger;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.evvenix.ui.BaseApplication;

import java.util.HashMap;

public class MatchMainHttpDao extends BaseDao {
    
    /**
     * Tag strings name requests to GameApiClient. All fourteen values differ, so no two methods
     * here share a tag, and passing one of these strings to cancelNetWorkRequest names the
     * matching call.
     */
    public static final String MATCH_MAIN_PAGE_TAG     = "MatchMainPageTAG";
    
    public static final String MATCH_MAIN_NEWS_TAG     = "MatchMainNewsTAG";
    
    public static final String MATCH_MAIN_SCHEDULE_TAG = "MatchMainScheduleTAG";
    
    public static final String MATCH_MAIN_SUMMARY_TAG  = "MatchMainSummaryTAG";
    
    public static final String SCHEDULE_H5_TAG         = "ScheduleH5TAG";
    
    public static final String SCHEDULE_H5_TAME_TAG    = "ScheduleH5TeamListTAG";
    
    public static final String MATCH_REMIND            = "MatchRemind";
    
    public static final String FOCUS_TAG               = "FocusTAG";
    
    public static final String HOME_TEAM_LIST_TAG      = "homeTeamListTag";
    
    public static final String PLAYER_LIST_TAG         = "PlayerListTag";
    
    public static final String HOME_MATCH_LIST_TAG     = "homeMatchListTag";
    
    public static final String HOME_VIDEO_LIST_TAG     = "homeVideoListTag";
    
    public static final String HOME_DYNAMIC_LIST_TAG   = "homeDynamicListTag";
    
    public static final String HOME_DYNAMEIC_UP        = "homeDynamicUp";
    
    /**
     * Works on tags only, not request ids, so every pending request sent under the given string is
     * addressed at once.
     */
    public void cancelNetWorkRequest(String tag) {
        GameApiClient.cancelRequest(tag);
    }
    
    /** 关注的游戏类型 */
    public String getAttentionGame() {
        // A new GameManager is built on the application context on each call, so the JSON returned
        // reflects what it loads at that moment; this DAO keeps no copy.
        GameManager mgr = new GameManager(BaseApplication.getAppContext());
        return mgr.loadGameNamesJson("added", false);
    }
    
    /**
     * @Title: getMatchMainPage
     * @Description: 赛事首页
     */
    public void getMatchMainPage(HashMap<String, String> params, final int requestId, boolean fromDB,
            String tag) {
        // put replaces any "api" value the caller left in the map, and the change stays in the
        // caller's map after return. A map reused across methods therefore ends up holding the
        // last endpoint written.
        params.put("api", ApiEndpoints.USER_HOME_API);
        // Unlike the other methods, the tag comes from the caller, so cancelling this request
        // needs the same string that was passed here.
        GameApiClient.sendRequest(params, tag, new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // The reply arrives as Object and is cast to String; a value of any other type
                // would throw ClassCastException before the listener hears of it.
                handleResponse((String) response);
            }
            
            public void handleResponse(String response) {
                // parseJsonObject, inherited from BaseDao, maps the raw JSON into a HomeBean, and
                // its result is passed on to the listener as returned.
                HomeBean mMatchMainPageBean = parseJsonObject(response, HomeBean.class);
                // mIRequestStatusListener is read when the reply arrives, not when the request is
                // sent. requestId echoes the caller's id, so one listener can tell replies to
                // different calls apart.
                mIRequestStatusListener.onSuccess(requestId, mMatchMainPageBean);
                // Logging runs after onSuccess returns, so an exception thrown by the listener
                // skips this log line.
                Logger.log("devtag", "MainPage --- > " + response);
            }
            
            @Override
            public void onStart() {
                // Forwards the same requestId, letting the listener pair this start with the later
                // success or error for the same call.
                mIRequestStatusListener.onStart(requestId);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors skip parsing entirely; the VolleyError goes to the listener unchanged,
                // together with the id.
                mIRequestStatusListener.onError(error, requestId);
            }
        }, fromDB);
    }
    
    /**
     * @Title: getMatchMainNews
     * @Description: 赛事首页新闻列表
     */
    public void getMatchMainNews(HashMap<String, String> params, final int requestId, boolean fromDB) {
        params.put("api", ApiEndpoints.USER_NEWS_API);
        // News uses the fixed MATCH_MAIN_NEWS_TAG, so two overlapping news calls share one tag;
        // only requestId separates their replies at the listener.
        GameApiClient.sendRequest(params, MATCH_MAIN_NEWS_TAG,
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }
                    
                    public void handleResponse(String response) {
                        MatchMainNewsBean bean = parseJsonObject(response, MatchMainNewsBean.class);
                        mIRequestStatusListener.onSuccess(requestId, bean);
                        Logger.log("devtag", "MainNews --- > " + response);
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
                }, fromDB);
    }
    
    /**
     * @Title: getMatchMainSchedule
     * @Description: 赛事日程
     */
    public void getMatchMainSchedule(HashMap<String, String> params, final int requestId,
            boolean fromDB) {
        // Schedule, summary, schedule content and team list below repeat the page flow step for
        // step. Only the endpoint constant, the tag and the bean class differ, so a change to the
        // shared flow must be made in each copy.
        params.put("api", ApiEndpoints.COMP_SCHEDULE_API);
        GameApiClient.sendRequest(params, MATCH_MAIN_SCHEDULE_TAG,
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }
                    
                    public void handleResponse(String response) {
                        MatchScheduleBean mMatchScheduleBean = parseJsonObject(response,
                                MatchScheduleBean.class);
                        mIRequestStatusListener.onSuccess(requestId, mMatchScheduleBean);
                        Logger.log("devtag", "MatchSchedule --- >" + response);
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
                }, fromDB);
    }
    
    /**
     * @Title: getMatchMainSummary
     * @Description: 赛事简介
     */
    public void getMatchMainSummary(HashMap<String, String> params, final int requestId,
            boolean fromDB) {
        // Which competition the summary is for comes only from the caller's params; this method
        // adds nothing but the api key and passes fromDB through untouched.
        params.put("api", ApiEndpoints.USER_DESC_API);
        GameApiClient.sendRequest(params, MATCH_MAIN_SUMMARY_TAG,
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }
                    
                    public void handleResponse(String response) {
                        MatchSummaryBean mMatchSummaryBean = parseJsonObject(response,
                                MatchSummaryBean.class);
                        mIRequestStatusListener.onSuccess(requestId, mMatchSummaryBean);
                        Logger.log("devtag", "MatchSummary --- >" + response);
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
                }, fromDB);
    }
    
    /**
     * @Title: getScheduleH5Content
     * @Description: 赛程详情
     */
    public void getScheduleH5Content(HashMap<String, String> params, final int requestId,
            boolean fromDB) {
        // The schedule content reply becomes a ScheduleH5Bean, and that bean is what the listener
        // receives for this requestId.
        params.put("api", ApiEndpoints.COMP_SCHEDULE_CONTENT_API);
        GameApiClient.sendRequest(params, SCHEDULE_H5_TAG,
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }
                    
                    public void handleResponse(String response) {
                        ScheduleH5Bean mScheduleH5Bean = parseJsonObject(response,
                                ScheduleH5Bean.class);
                        mIRequestStatusListener.onSuccess(requestId, mScheduleH5Bean);
                        Logger.log("devtag", "H5Content --- > " + response);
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
                }, fromDB);
    }
    
    /**
     * @Title: getScheduleH5ContentTeamList
     * @Description: 赛程h5赛事列表
     */
    public void getScheduleH5ContentTeamList(HashMap<String, String> params, final int requestId,
            boolean fromDB) {
        // The reply is parsed into MatchListBean from the match package, not a homepage bean, so
        // its shape follows that shared type.
        params.put("api", ApiEndpoints.PHASE_MATCH_LIST_API);
        GameApiClient.sendRequest(params, SCHEDULE_H5_TAME_TAG,
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }
                    
                    public void handleResponse(String response) {
                        MatchListBean bean = parseJsonObject(response, MatchListBean.class);
                        mIRequestStatusListener.onSuccess(requestId, bean);
                        Logger.log("devtag", "getScheduleH5ContentTeamList ---- > " + response);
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
                }, fromDB);
    }
    
    /**
     * @Title: setMatchRemind
     * @Description: 赛事提醒
     */
    public void setMatchRemind(HashMap<String, String> params, final int requestId) {
        // Remind, subscribe and like use GameApiClient.request instead of sendRequest: they take
        // no fromDB flag and pass a trailing string array, here holding the single value "v2".
        params.put("api", ApiEndpoints.SET_MATCH_NOTICE_API);
        // Sent under MATCH_REMIND; the parsed MatchRemindbBean goes to onSuccess, and unlike most
        // read calls, no reply is logged.
        GameApiClient.request(params, MATCH_REMIND, new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }
            
            public void handleResponse(String response) {
                MatchRemindbBean mMatchRemindbBean = parseJsonObject(response,
                        MatchRemindbBean.class);
                mIRequestStatusListener.onSuccess(requestId, mMatchRemindbBean);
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
        }, new String[] { "v2" });
    }
    
    /**
     * @Title: setFocusState
     * @Description: 关注状态修改
     */
    public void setFocusState(HashMap<String, String> params, final int requestId) {
        // The subscribe reply is parsed into FocusBean, whose data holds the role list and success
        // flag; the same request path serves any focus change the caller's params describe.
        params.put("api", ApiEndpoints.SUBSCRIBE_API);
        GameApiClient.request(params, FOCUS_TAG, new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }
            
            public void handleResponse(String response) {
                FocusBean mFocusBean = parseJsonObject(response, FocusBean.class);
                mIRequestStatusListener.onSuccess(requestId, mFocusBean);
                Logger.log("devtag", "focus ------- > " + response);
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
        }, new String[] { "v2" });
    }
    
    /**
     * @Title: getHomeTeamList
     * @Description: 首页战队列表
     */
    public void getHomeTeamList(HashMap<String, String> params, final int requestId, boolean fromDB) {
        // Only the api key is added here, so paging or filtering of the team list depends wholly
        // on what the caller put in params.
        params.put("api", ApiEndpoints.HOME_TEAM_LIST_API);
        GameApiClient.sendRequest(params, HOME_TEAM_LIST_TAG,
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }
                    
                    public void handleResponse(String response) {
                        TeamBean bean = parseJsonObject(response, TeamBean.class);
                        mIRequestStatusListener.onSuccess(requestId, bean);
                        Logger.log("devtag", "HomeTeamList --- > " + response);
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
                }, fromDB);
    }
    
    /*
     * 选手列表
     */
    public void getPlayerList(HashMap<String, String> params, final int requestId, boolean fromDB) {
        // The player list follows the same flow with PLAYER_LIST_TAG and PlayerBean; its reply is
        // logged after the listener returns.
        params.put("api", ApiEndpoints.HOME_PLAYER_LIST_API);
        GameApiClient.sendRequest(params, PLAYER_LIST_TAG, new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }
            
            public void handleResponse(String response) {
                PlayerBean bean = parseJsonObject(response, PlayerBean.class);
                mIRequestStatusListener.onSuccess(requestId, bean);
                Logger.log("devtag", "PlayerList --- > " + response);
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
        }, fromDB);
    }
    
    /**
     * @Description: 首页赛程安置
     */
    public void getHomeMatchList(HashMap<String, String> params, final int requestId,
            boolean fromDB) {
        // The homepage match list reply becomes a HomeMatchListBean; onStart reaches the listener
        // through the same requestId before any reply.
        params.put("api", ApiEndpoints.HOME_MATCH_LIST_API);
        GameApiClient.sendRequest(params, HOME_MATCH_LIST_TAG,
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }
                    
                    public void handleResponse(String response) {
                        HomeMatchListBean bean = parseJsonObject(response, HomeMatchListBean.class);
                        mIRequestStatusListener.onSuccess(requestId, bean);
                        Logger.log("devtag", "HomeMatchList --- > " + response);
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
                }, fromDB);
    }
    
    /**
     * @Description: 超原视频
     */
    public void getVideoList(HashMap<String, String> params, final int requestId, boolean fromDB) {
        // Sends to SUPER_SUBJECT_LIST_API under HOME_VIDEO_LIST_TAG and parses the reply into
        // VideoBean.
        params.put("api", ApiEndpoints.SUPER_SUBJECT_LIST_API);
        GameApiClient.sendRequest(params, HOME_VIDEO_LIST_TAG,
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }
                    
                    public void handleResponse(String response) {
                        VideoBean bean = parseJsonObject(response, VideoBean.class);
                        mIRequestStatusListener.onSuccess(requestId, bean);
                        Logger.log("devtag", "VideoList --- > " + response);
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
                }, fromDB);
    }
    
    /**
     * @Description: 赛事首页动态列表
     */
    public void getHomeDynamicList(HashMap<String, String> params, final int requestId,
            boolean fromDB) {
        
        // 获取动态列表
        params.put("params[games]", getAttentionGame());
        // The games filter put just above comes from getAttentionGame, which runs on the calling
        // thread each time this list is requested and overwrites any "params[games]" the caller
        // set. The endpoint here is a string literal, not an ApiEndpoints constant, so edits to
        // that class do not reach it.
        params.put("api", "dynamic.userdynamiclist");
        
        // Uses the sendRequest overload that takes a string array after fromDB; here the array is
        // empty.
        GameApiClient.sendRequest(params, HOME_DYNAMIC_LIST_TAG,
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }
                    
                    public void handleResponse(String response) {
                        // Replies are parsed into FeedsListBean from the topic package and logged
                        // after the listener returns.
                        FeedsListBean bean = parseJsonObject(response, FeedsListBean.class);
                        mIRequestStatusListener.onSuccess(requestId, bean);
                        Logger.log("devtag", "HomeDynamicList --- > " + response);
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
                }, fromDB, new String[0]);
    }
    
    /**
     * @Description: 超原动态点赞
     */
    public void upTopic(HashMap<String, String> params, final int requestId) {
        
        // Which item is liked, and by whom, comes only from the caller's params; this method adds
        // just the api key.
        params.put("api", ApiEndpoints.USER_ACTION_ADD_API);
        // Sent through request with an empty string array under HOME_DYNAMEIC_UP; the reply
        // becomes a BooleanBean and is not logged.
        GameApiClient.request(params, HOME_DYNAMEIC_UP, new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }
            
            public void handleResponse(String response) {
                BooleanBean bean = parseJsonObject(response, BooleanBean.class);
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
        }, new String[] {});
    }
    
}
