/*
 * Sends competition requests through GameApiClient and turns each JSON reply into a typed bean.
 * Every public method writes its own api value into the params map. It then hands GameApiClient a
 * response callback and an error callback. Those callbacks report to the listener inherited from
 * BaseDao under the caller's requestId: onStart when GameApiClient calls it, onSuccess with the
 * parsed bean, or onError with the VolleyError. That inherited listener is the only state used,
 * and every callback dereferences it, so it must be set before any method here runs.
 */
package com.evvenix.module.sns.topic;

import com.evvenix.module.sns.match.bean.MatchDetailBean;
import com.evvenix.module.sns.topic.bean.MatchCataListBean;
import com.evvenix.module.sns.topic.bean.MatchPlayerListBean;
import com.evvenix.module.sns.topic.bean.MatchScheduleListBean;
import com.evvenix.module.sns.topic.bean.MatchSupportBean;
import com.evvenix.module.sns.topic.bean.MatchTeamListBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;

/**
 * 赛事数据请求类
 */
public class CompetitionDao extends BaseDao {

    /**
     * Mutates the caller's map: the api key is put into it and replaces any value already there.
     * For example, reusing one map for getScheduleList and then getTeamList leaves it holding
     * competition.teamlist. A null map throws NullPointerException before any request is built.
     */
    public void getScheduleList(HashMap<String, String> params, final int requestId, boolean useCache) {
        params.put("api", "competition.schedules");
        // The fixed tag MatchListActivity is shared by the four list requests in this class, and
        // useCache is passed straight through from the caller.
        GameApiClient.sendRequest(params, "MatchListActivity",
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        // The reply arrives as Object and is cast to String, so a reply of any
                        // other type would throw ClassCastException inside this callback.
                        handleResponse((String)o);
                    }

                    @Override
                    public void onStart() {
                        // requestId is captured from the method argument, which is why it is
                        // declared final, and it lets the listener tell apart several requests in
                        // flight.
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void handleResponse(String response) {
                        // Unlike the room calls, this does not check for an empty reply. The raw
                        // text goes straight to parseJsonObject, and whatever that yields, null
                        // included, reaches onSuccess.
                        MatchScheduleListBean result = parseJsonObject(response, MatchScheduleListBean.class);
                        mIRequestStatusListener.onSuccess(requestId, result);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The argument order here is error first and then requestId, the reverse
                        // of onSuccess.
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, useCache, new String[0]);
    }

    /**
     * Same flow as getScheduleList with the api name competition.complist; the reply is parsed as
     * MatchCataListBean.
     */
    public void getCompetitionList(HashMap<String, String> params, final int requestId, boolean useCache) {
        params.put("api", "competition.complist");
        GameApiClient.sendRequest(params, "MatchListActivity",
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String)o);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void handleResponse(String response) {
                        MatchCataListBean result = parseJsonObject(response, MatchCataListBean.class);
                        mIRequestStatusListener.onSuccess(requestId, result);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, useCache, new String[0]);
    }

    /**
     * Same flow with the api name competition.teamlist; the reply is read as MatchTeamListBean.
     */
    public void getTeamList(HashMap<String, String> params, final int requestId, boolean useCache) {
        params.put("api", "competition.teamlist");
        GameApiClient.sendRequest(params, "MatchListActivity",
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String)o);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void handleResponse(String response) {
                        MatchTeamListBean result = parseJsonObject(response, MatchTeamListBean.class);
                        mIRequestStatusListener.onSuccess(requestId, result);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, useCache, new String[0]);
    }

    /**
     * Same flow with the api name competition.playerlist; the reply is read as
     * MatchPlayerListBean.
     */
    public void getPlayerList(HashMap<String, String> params, final int requestId, boolean useCache) {
        params.put("api", "competition.playerlist");
        GameApiClient.sendRequest(params, "MatchListActivity",
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String)o);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void handleResponse(String response) {
                        MatchPlayerListBean result = parseJsonObject(response, MatchPlayerListBean.class);
                        mIRequestStatusListener.onSuccess(requestId, result);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, useCache, new String[0]);
    }
    
    /**
     * Uses the tag NewsDetailActivity rather than MatchListActivity. The reply is parsed into
     * MatchDetailBean from the match bean package instead of the topic bean package.
     */
    public void getMatchDetail(HashMap<String, String> params, final int requestId, boolean useCache) {
    	params.put("api", "competition.match");
    	GameApiClient.sendRequest(params, "NewsDetailActivity",
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String)o);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void handleResponse(String response) {
                    	MatchDetailBean result = parseJsonObject(response, MatchDetailBean.class);
                        mIRequestStatusListener.onSuccess(requestId, result);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, useCache, new String[0]);
    }
    
    /**
     * No cache flag is taken; useCache false always asks the server. Callers cannot ask for a
     * cached reply to this request.
     */
    public void supportMatch(HashMap<String, String> params, final int requestId) {
    	// As in the other methods, competition.ding is written into the caller's own map,
    	// replacing any earlier api value.
    	params.put("api", "competition.ding");
    	// Passes the literal false where every other method here passes the caller's useCache.
    	GameApiClient.sendRequest(params, "NewsDetailActivity",
                new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        handleResponse((String)o);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestId);
                    }

                    public void handleResponse(String response) {
                    	// The reply is parsed into MatchSupportBean and passed on without a null
                    	// check, like every other reply in this class.
                    	MatchSupportBean result = parseJsonObject(response, MatchSupportBean.class);
                        mIRequestStatusListener.onSuccess(requestId, result);
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, false, new String[0]);
    }
}
