/*
 * Issues the match detail page's network requests through GameApiClient and reports each result to
 * the inherited mIRequestStatusListener. Every method writes an "api" entry into the caller's
 * params map and sends the request. It reports onStart, then either parses the response string
 * into a bean and calls onSuccess with the caller's requestId, or calls onError with the
 * VolleyError. Cached reads go through sendRequest with a useCache flag, while writes and the
 * comment count go through request with "v2". Requests are tagged so that onRelease can cancel
 * them together, and the listener is read at callback time, so it must be set before the first
 * callback.
 */
package com.evvenix.module.sns.match.dao;

import com.evvenix.ApiEndpoints;
import com.evvenix.anzoplayer.util.Logger;
import com.evvenix.module.sns.homepage.bean.MatchNewsBean;
import com.evvenix.module.sns.homepage.bean.SupportTeamBean;
import com.evvenix.module.sns.match.bean.CommentsCountBean;
import com.evvenix.module.sns.match.bean.MatchDetailBean;
import com.evvenix.module.sns.match.bean.MatchSituationBean;
import com.evvenix.module.sns.match.bean.TextCastBean;
import com.evvenix.module.sns.topic.bean.CommentResultBean;
import com.evvenix.module.sns.topic.bean.TopicCommentsBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.Response;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;

/**
 * 赛事详情页面数据获取
 */
public class MatchDetailDao extends BaseDao {

    /**
     * 取消单次请求
     *
     * @param tag
     */
    public void cancelRequest(String tag) {
        // Cancels whatever requests GameApiClient holds under the given tag. That tag need not be
        // this DAO's mTag.
        GameApiClient.cancelRequest(tag);
    }

    /**
     * 调用 , 释放 , 销毁
     */
    @Override
    public void onRelease() {
        // Cancels only the requests sent under mTag. sendComment tags with its own string
        // argument, so it stays running unless that string equals mTag.
        GameApiClient.cancelRequest(mTag);
    }

    /**
     * Tag given once in the constructor and attached to every request here except sendComment.
     */
    private String mTag;

    public MatchDetailDao(String tag) {
        mTag = tag;
    }

    /**
     * 获取赛事详情数据
     *
     * @param params
     * @param requestId
     * @param useCache
     */
    public void fetchMatchDetail(HashMap<String, String> params, final int requestId, boolean useCache) {
        // 最终请求的api
        params.put("api", ApiEndpoints.MATCH_API);
        // The api key is written into the caller's map, so the map is changed. Reusing one map
        // across several fetch methods leaves it holding the last api value.
        GameApiClient.sendRequest(params, mTag, new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        // The response is cast to String, so any other response type throws
                        // ClassCastException inside the callback.
                        parseResponse((String) response);
                    }

                    public void parseResponse(final String response) {
                        // All methods share one listener, so requestId is what tells the caller
                        // which request this bean answers.
                        MatchDetailBean circleBean = BaseDao.parseJsonObject(response, MatchDetailBean.class);
                        mIRequestStatusListener.onSuccess(requestId, circleBean);
                    }

                    @Override
                    public void onStart() {
                        // onStart is forwarded with the same requestId before any success or error
                        // callback.
                        mIRequestStatusListener.onStart(requestId);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(com.evvenix.support.component.volley.VolleyError mp) {
                        // Errors are reported as (error, requestId), the reverse of onSuccess's
                        // (requestId, bean) order.
                        mIRequestStatusListener.onError(mp, requestId);
                    }
                }, useCache);
    }

    /**
     * 获取文字直播数据
     *
     * @param params
     * @param requestId
     * @param useCache
     */
    public void fetchTextCast(HashMap<String, String> params, final int requestId, boolean useCache) {
        // 最终请求的api
        params.put("api", ApiEndpoints.LIVE_INFO_API);
        // Same flow as fetchMatchDetail, but it asks LIVE_INFO_API and parses into TextCastBean.
        GameApiClient.sendRequest(params, mTag, new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        parseResponse((String) response);
                    }

                    public void parseResponse(final String response) {
                        TextCastBean circleBean = BaseDao.parseJsonObject(response, TextCastBean.class);
                        mIRequestStatusListener.onSuccess(requestId, circleBean);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(com.evvenix.support.component.volley.VolleyError mp) {
                        mIRequestStatusListener.onError(mp, requestId);
                    }
                }, useCache);
    }

    /**
     * 获取赛况
     *
     * @param params
     * @param requestId
     * @param useCache
     */
    public void fetchMatchSituation(HashMap<String, String> params, final int requestId, boolean useCache) {
        // 最终请求的api
        params.put("api", ApiEndpoints.MATCH_RESULT_API);
        // Same flow for MATCH_RESULT_API, parsed into MatchSituationBean. The imported VolleyError
        // below is the same class the other methods name in full.
        GameApiClient.sendRequest(params, mTag, new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        parseResponse((String) response);
                    }

                    public void parseResponse(final String response) {
                        MatchSituationBean circleBean = BaseDao.parseJsonObject(response, MatchSituationBean.class);
                        mIRequestStatusListener.onSuccess(requestId, circleBean);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError mp) {
                        mIRequestStatusListener.onError(mp, requestId);
                    }
                }, useCache);
    }

    /**
     * 获取比赛 相关新闻
     *
     * @param params
     * @param requestId
     * @param useCache
     */
    public void fetchMatchNews(HashMap<String, String> params, final int requestId, boolean useCache) {
        // 最终请求的api
        params.put("api", ApiEndpoints.MATCH_NEWS_API);
        // Same flow for MATCH_NEWS_API, parsed into MatchNewsBean from the homepage package.
        GameApiClient.sendRequest(params, mTag, new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        parseResponse((String) response);
                    }

                    public void parseResponse(final String response) {
                        MatchNewsBean circleBean = BaseDao.parseJsonObject(response, MatchNewsBean.class);
                        mIRequestStatusListener.onSuccess(requestId, circleBean);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(com.evvenix.support.component.volley.VolleyError mp) {
                        mIRequestStatusListener.onError(mp, requestId);
                    }
                }, useCache);
    }

    // ==================================================评论相关 start========================================================================//

    /**
     * 获取热门评论
     *
     * @param params
     * @param requestId
     * @param useCache
     */
    public void fetchMatchHotComments(HashMap<String, String> params, final int requestId, boolean useCache) {
        // 最终请求的api
        params.put("api", ApiEndpoints.HOT_COMMENTS_API);
        // Hot and new comments both parse into TopicCommentsBean and differ only in the api value.
        // A caller sharing one listener can tell them apart only by requestId.
        GameApiClient.sendRequest(params, mTag, new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        parseResponse((String) response);
                    }

                    public void parseResponse(final String response) {
                        TopicCommentsBean circleBean = BaseDao.parseJsonObject(response, TopicCommentsBean.class);
                        mIRequestStatusListener.onSuccess(requestId, circleBean);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(com.evvenix.support.component.volley.VolleyError mp) {
                        mIRequestStatusListener.onError(mp, requestId);
                    }
                }, useCache);
    }

    /**
     * 获取最新评论
     *
     * @param params
     * @param requestId
     * @param useCache
     */
    public void fetchMatchNewComments(HashMap<String, String> params, final int requestId, boolean useCache) {
        // 最终请求的api
        params.put("api", ApiEndpoints.NEW_COMMENTS_API);
        // Same as fetchMatchHotComments except that it asks NEW_COMMENTS_API.
        GameApiClient.sendRequest(params, mTag, new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        parseResponse((String) response);
                    }

                    public void parseResponse(final String response) {
                        TopicCommentsBean circleBean = BaseDao.parseJsonObject(response, TopicCommentsBean.class);
                        mIRequestStatusListener.onSuccess(requestId, circleBean);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(com.evvenix.support.component.volley.VolleyError mp) {
                        mIRequestStatusListener.onError(mp, requestId);
                    }
                }, useCache);
    }

    // ==================================================评论相关 end========================================================================//


    /**
     * 发送评论
     *
     * @param params
     * @param requestId
     * @param string
     */
    public void sendComment(HashMap<String, String> params, final int requestId, String string) {
        // Unlike the fetch methods, this write is tagged with the caller's string rather than
        // mTag, and it passes "v2" where the others pass useCache.
        params.put("api", ApiEndpoints.COMMENT_API);
        GameApiClient.request(params, string, new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        parseResponse((String) response);
                    }

                    public void parseResponse(final String response) {
                        // The result is parsed into CommentResultBean, the same type that
                        // likeComment and supportMatchTeam produce.
                        CommentResultBean circleBean = BaseDao.parseJsonObject(response, CommentResultBean.class);
                        mIRequestStatusListener.onSuccess(requestId, circleBean);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(com.evvenix.support.component.volley.VolleyError mp) {
                        mIRequestStatusListener.onError(mp, requestId);
                    }
                }, "v2");
    }

    /**
     * 点赞评论
     *
     * @param params
     * @param requestId
     */
    public void likeComment(HashMap<String, String> params, final int requestId) {
        // Liking a comment goes to COMPETITION_ADD_API through request with "v2", tagged with mTag
        // so that onRelease cancels it.
        params.put("api", ApiEndpoints.COMPETITION_ADD_API);
        GameApiClient.request(params, mTag, new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        parseResponse((String) response);
                    }

                    public void parseResponse(final String response) {
                        // The like result is a CommentResultBean, so the caller has to rely on
                        // requestId to know it came from a like rather than a comment post.
                        CommentResultBean circleBean = BaseDao.parseJsonObject(response, CommentResultBean.class);
                        mIRequestStatusListener.onSuccess(requestId, circleBean);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(com.evvenix.support.component.volley.VolleyError mp) {
                        mIRequestStatusListener.onError(mp, requestId);
                    }
                }, "v2");
    }

    /**
     * 支持操作
     *
     * @param params
     * @param requestId
     */
    public void supportMatchTeam(HashMap<String, String> params, final int requestId) {
        // Sends the user's support for a team through request with "v2" and mTag, and parses the
        // reply into CommentResultBean.
        params.put("api", ApiEndpoints.SUPPORT_MATCH_TEAM_API);
        GameApiClient.request(params, mTag, new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        parseResponse((String) response);
                    }

                    public void parseResponse(final String response) {
                        CommentResultBean circleBean = BaseDao.parseJsonObject(response, CommentResultBean.class);
                        mIRequestStatusListener.onSuccess(requestId, circleBean);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(com.evvenix.support.component.volley.VolleyError mp) {
                        mIRequestStatusListener.onError(mp, requestId);
                    }
                }, "v2");
    }

    /**
     * 获取比赛参与的2个队伍支持占比
     *
     * @param params
     * @param requestId
     * @param useCache
     */
    public void fetchSupportMatchTeam(HashMap<String, String> params, final int requestId, boolean useCache) {
        // 最终请求的api
        params.put("api", ApiEndpoints.GET_MATCH_TEAM_API);
        // Reads the two teams' support shares through sendRequest, honouring useCache, and parses
        // them into SupportTeamBean.
        GameApiClient.sendRequest(params, mTag, new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        parseResponse((String) response);
                    }

                    public void parseResponse(final String response) {
                        // Logs the full raw response on every success before parsing it.
                        Logger.log("wtucccc", "支持=======" + response);

                        SupportTeamBean circleBean = BaseDao.parseJsonObject(response, SupportTeamBean.class);
                        mIRequestStatusListener.onSuccess(requestId, circleBean);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(com.evvenix.support.component.volley.VolleyError mp) {
                        mIRequestStatusListener.onError(mp, requestId);
                    }
                }, useCache);
    }

    /**
     * 获取评论数目
     *
     * @param params
     * @param requestId
     */
    public void fetchCommentsCount(HashMap<String, String> params, final int requestId) {
        // 最终请求的api
        params.put("api", ApiEndpoints.COMMENT_COUNT_API);
        // The comment count goes through request with "v2" and has no cache flag, so each call
        // asks the server. It parses into CommentsCountBean, whose counts arrive as strings.
        GameApiClient.request(params, mTag, new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        parseResponse((String) response);
                    }

                    public void parseResponse(String response) {
                        CommentsCountBean circleBean = BaseDao.parseJsonObject(response, CommentsCountBean.class);
                        mIRequestStatusListener.onSuccess(requestId, circleBean);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(com.evvenix.support.component.volley.VolleyError mp) {
                        mIRequestStatusListener.onError(mp, requestId);
                    }
                }, "v2");
    }
}
