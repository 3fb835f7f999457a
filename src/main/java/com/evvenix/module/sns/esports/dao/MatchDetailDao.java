/*
 * Sends the match-detail screen's requests: each public method writes an "api" name into the
 * caller's parameter map, passes the map to RequestManager under a tag, and installs two anonymous
 * callbacks. On success the raw result is cast to String and parsed by the inherited
 * parseJsonObject into the bean type for that api. Start, success and error are then forwarded
 * with the caller's requestId to the inherited mIRequestStatusListener. That listener is
 * dereferenced with no null check, so it must be set before any callback arrives. Read calls go
 * through RequestManager.fetch with an update flag; posting, liking, supporting and the comment
 * count go through RequestManager.send, which takes none.
 */
package com.evvenix.module.sns.esports.dao;

import com.evvenix.anzoplayer.util.AppLogger;
import com.evvenix.module.sns.esports.bean.CommentsCountBean;
import com.evvenix.module.sns.esports.bean.MatchDetailBean;
import com.evvenix.module.sns.esports.bean.MatchNewsBean;
import com.evvenix.module.sns.esports.bean.MatchSituationBean;
import com.evvenix.module.sns.esports.bean.SupportTeamBean;
import com.evvenix.module.sns.esports.bean.TextCastBean;
import com.evvenix.module.sns.topic.bean.CommentResultBean;
import com.evvenix.module.sns.topic.bean.TopicCommentsBean;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.evvenix.support.component.volley.RequestManager;
import com.evvenix.support.component.volley.Response;

import java.util.HashMap;

/**
 * 对战详情取数据
 */
public class MatchDetailDao extends BaseDao {

    /**
     * Set only in the constructor and attached to every request except sendComment's, so onRelease
     * can cancel the whole group with one call.
     */
    private String mTag;

    public MatchDetailDao(String tag) {
        this.mTag = tag;
    }

    /**
     * Cancels whatever tag is passed, not mTag; this is how a sendComment issued under its own tag
     * is stopped, since onRelease does not reach it.
     */
    public void cancelRequest(String tag) {
        RequestManager.cancelRequests(tag);
    }

    /**
     * Only cancels requests under mTag; the listener reference is left as it is, so a later
     * request on this object still reports to the same listener.
     */
    public void onRelease() {
        RequestManager.cancelRequests(mTag);
    }

    /**
     * put replaces any earlier "api" entry, so a map reused across two calls here carries only the
     * last call's api name; a null map throws NullPointerException before any request is made. The
     * update flag is only passed through to RequestManager.fetch.
     */
    public void fetchMatchDetail(HashMap<String,String> params, int requestId,boolean update){
        params.put("api","competition.match");
        RequestManager.fetch(params,mTag,
                new Response.Listener(){
                    @Override
                    public void onResponse(Object result) {
                        // The listener receives an Object; this cast assumes the transport
                        // delivers the body as a String and throws ClassCastException otherwise.
                        String mResult = (String) result;
                        parseResponse(mResult);
                    }

                    @Override
                    public void onStart() {
                        // requestId is captured from the enclosing call and echoed on start,
                        // success and error, which is how one listener shared by every method here
                        // tells the responses apart.
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void parseResponse (String result){
                        // Whatever parseJsonObject returns for a body that does not fit
                        // MatchDetailBean is forwarded to onSuccess without a check here.
                        MatchDetailBean resp = parseJsonObject(result, MatchDetailBean.class);
                        mIRequestStatusListener.onSuccess(requestId, resp);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures skip parsing; note the argument order is error first and
                        // requestId second, the reverse of onStart and onSuccess.
                        mIRequestStatusListener.onError(error, requestId);
                    }
                },update);
    }


    /**
     *  获取文字直播
     */
    public void fetchTextCast(HashMap<String,String> params, int requestId,boolean update){
        // Same flow as fetchMatchDetail, with api competition.liveinfo and the body parsed into
        // TextCastBean.
        params.put("api","competition.liveinfo");
        RequestManager.fetch(params,mTag,
                new Response.Listener(){
                    @Override
                    public void onResponse(Object result) {
                        String mResult = (String) result;
                        parseResponse(mResult);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void parseResponse (String result){
                        TextCastBean resp = parseJsonObject(result, TextCastBean.class);
                        mIRequestStatusListener.onSuccess(requestId, resp);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                },update);
    }


    /**
     * 获取战况Tab信息
     */
    public void fetchMatchSituation(HashMap<String,String> params, int requestId,boolean update){
        // Same flow with api competition.matchresult, parsed into MatchSituationBean.
        params.put("api","competition.matchresult");
        RequestManager.fetch(params,mTag,
                new Response.Listener(){
                    @Override
                    public void onResponse(Object result) {
                        String mResult = (String) result;
                        parseResponse(mResult);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void parseResponse (String result){
                        MatchSituationBean resp = parseJsonObject(result, MatchSituationBean.class);
                        mIRequestStatusListener.onSuccess(requestId, resp);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                },update);
    }


    /**
     * 获取新闻Tab信息
     */
    public void fetchMatchNews(HashMap<String,String> params, int requestId,boolean update){
        // Same flow with api competition.matchnews, parsed into MatchNewsBean.
        params.put("api","competition.matchnews");
        RequestManager.fetch(params,mTag,
                new Response.Listener(){
                    @Override
                    public void onResponse(Object result) {
                        String mResult = (String) result;
                        parseResponse(mResult);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void parseResponse (String result){
                        MatchNewsBean resp = parseJsonObject(result, MatchNewsBean.class);
                        mIRequestStatusListener.onSuccess(requestId, resp);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                },update);
    }




    /**
     * 获取评论列表信息精选评论
     */
    public void fetchMatchHotComments(HashMap<String,String> params, int requestId,boolean update){
        // Hot and latest comments both parse into TopicCommentsBean, so a listener handling both
        // can separate them only by requestId; give the two calls different ids.
        params.put("api","competition.hotcomments");
        RequestManager.fetch(params,mTag,
                new Response.Listener(){
                    @Override
                    public void onResponse(Object result) {
                        String mResult = (String) result;
                        parseResponse(mResult);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void parseResponse (String result){
                        TopicCommentsBean resp = parseJsonObject(result, TopicCommentsBean.class);
                        mIRequestStatusListener.onSuccess(requestId, resp);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                },update);
    }



    /**
     * 获取评论列表信息最新评论
     */
    public void fetchMatchNewComments(HashMap<String,String> params, int requestId,boolean update){
        // Differs from fetchMatchHotComments only in the api name competition.newcomments.
        params.put("api","competition.newcomments");
        RequestManager.fetch(params,mTag,
                new Response.Listener(){
                    @Override
                    public void onResponse(Object result) {
                        String mResult = (String) result;
                        parseResponse(mResult);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void parseResponse (String result){
                        TopicCommentsBean resp = parseJsonObject(result, TopicCommentsBean.class);
                        mIRequestStatusListener.onSuccess(requestId, resp);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                },update);
    }


    /**
     * 发表评论
     */
    public void sendComment(HashMap<String,String> params, int requestId,String tag){
        // Unlike the other methods, the request is tagged with the caller's tag instead of mTag,
        // so onRelease does not cancel it while cancelRequest with the same tag does. It uses
        // RequestManager.send, so there is no update flag to pass.
        params.put("api","competition.comment");
        RequestManager.send(params,
                tag,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object result) {
                        String mResult = (String) result;
                        parseResponse(mResult);
                    }


                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }
                    public void parseResponse(String result){
                        // Posting, liking and supporting a team all parse into CommentResultBean,
                        // so again only requestId tells their results apart.
                        CommentResultBean resp = parseJsonObject(result, CommentResultBean.class);
                        mIRequestStatusListener.onSuccess(requestId, resp);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                });
    }



    public void likeComment(HashMap<String , String> params, int requestId) {
        // Sends api competition.add under mTag, so unlike sendComment it is cancelled by
        // onRelease.
        params.put("api","competition.add");
        RequestManager.send(params, mTag,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object result) {
                        String response = (String) result;
                        parseResponse(response);
                    }


                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void parseResponse(String result){
                        CommentResultBean resp = parseJsonObject(result, CommentResultBean.class);
                        mIRequestStatusListener.onSuccess(requestId, resp);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                });
    }


    public void supportMatchTeam(HashMap<String , String> params, int requestId) {
        // Sends api competition.supportmatchteam under mTag through RequestManager.send, with the
        // same CommentResultBean parsing as likeComment.
        params.put("api","competition.supportmatchteam");
        RequestManager.send(params, mTag,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object result) {
                        String response = (String) result;
                        parseResponse(response);
                    }


                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void parseResponse(String result){
                        CommentResultBean resp = parseJsonObject(result, CommentResultBean.class);
                        mIRequestStatusListener.onSuccess(requestId, resp);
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
     * 取支持战队的数据
     */
    public void fetchSupportMatchTeam(HashMap<String,String> params, int requestId,boolean update){
        // Read counterpart of supportMatchTeam: it goes through fetch with the update flag, asks
        // for competition.getmatchteam and parses into SupportTeamBean.
        params.put("api","competition.getmatchteam");
        RequestManager.fetch(params,mTag,
                new Response.Listener(){
                    @Override
                    public void onResponse(Object result) {
                        String mResult = (String) result;
                        parseResponse(mResult);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void parseResponse (String result){
                        // The raw body is handed to AppLogger.debug before parsing, so it is
                        // logged even when parsing yields nothing usable.
                        AppLogger.debug("wtucccc","支持======="+result);
                        SupportTeamBean resp = parseJsonObject(result, SupportTeamBean.class);
                        mIRequestStatusListener.onSuccess(requestId, resp);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                },update);
    }

    /**
     * 取评论的总数
     */
    public void fetchCommentsCount(HashMap<String,String> params, int requestId){
        // Although it only reads a count, it goes through RequestManager.send like the write
        // calls, so it takes no update flag; it is tagged with mTag and parsed into
        // CommentsCountBean.
        params.put("api","competition.commentcount");
        RequestManager.send(params, mTag,
                new Response.Listener(){
                    @Override
                    public void onResponse(Object result) {
                        String mResult = (String) result;
                        parseResponse(mResult);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void parseResponse (String result){
                        CommentsCountBean resp = parseJsonObject(result, CommentsCountBean.class);
                        mIRequestStatusListener.onSuccess(requestId, resp);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                });
    }

}
