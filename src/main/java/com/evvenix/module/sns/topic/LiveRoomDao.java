/*
 * Issues live-room requests: fetching a room's detail, checking and setting whether a user follows
 * a room, and switching a room reminder. Unlike the competition and message calls, each method
 * builds a fresh params map itself, so no caller's map is changed. Each method also takes its
 * request tag from the caller. Replies flow through the same callback pair and report to the
 * listener inherited from BaseDao under requestId. One rule is added: a null or zero-length reply
 * is reported as onSuccess with a null result instead of being parsed.
 */
package com.evvenix.module.sns.topic;

import android.text.TextUtils;

import com.evvenix.base.AppContext;
import com.evvenix.module.sns.topic.bean.FocusedRoomBean;
import com.evvenix.module.sns.topic.bean.VideoRoomInfoListBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;

/**
 * 直播请求dao
 */
public class LiveRoomDao extends BaseDao {

    /**
     * The user id is read from the application's user manager when the method runs, not taken as
     * an argument. The request therefore carries whatever id the user manager holds at that
     * moment.
     */
    public void getRoomDetail(final int requestId, String tag, String roomId, boolean useCache) {
        HashMap<String, String> params = new HashMap<>();
        params.put("api", "liveshow.getroomdetail");
        // Keys use the params[name] form, so the room id travels as params[room_id]. roomId is put
        // as given, and HashMap accepts null here.
        params.put("params[room_id]", roomId);
        params.put("params[user_id]", AppContext.getInstance().getUserManager().getUserId());
        // The tag comes from the caller. MessageDao.cancelRequest forwards a tag of this kind to
        // GameApiClient.cancelRequest.
        GameApiClient.sendRequest(params, tag,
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
                        // TextUtils.isEmpty is true for both null and a zero-length string, so
                        // either reply skips parsing. The listener then gets onSuccess with null
                        // rather than onError, and must treat null as a success that carries no
                        // data.
                        if (!TextUtils.isEmpty(response)) {
                            VideoRoomInfoListBean result = parseJsonObject(response, VideoRoomInfoListBean.class);
                            mIRequestStatusListener.onSuccess(requestId, result);
                        } else {
                            mIRequestStatusListener.onSuccess(requestId, null);
                        }
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, useCache, new String[0]);
    }

    /**
     * Here userId comes from the caller, unlike getRoomDetail, so any user id passed in is the one
     * checked.
     */
    public void isFocusedRoom(final int requestId, String tag, String roomId, String userId, boolean useCache) {
        HashMap<String, String> params = new HashMap<>();
        params.put("api", "liveshow.isfocusroom");
        params.put("params[room_id]", roomId);
        params.put("params[user_id]", userId);
        GameApiClient.sendRequest(params, tag,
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
                        if (!TextUtils.isEmpty(response)) {
                            // Parsed as FocusedRoomBean, the same type that focusRoom and
                            // enableRoomRemind produce. A listener has to use requestId to know
                            // which of the three replies it received.
                            FocusedRoomBean result = parseJsonObject(response, FocusedRoomBean.class);
                            mIRequestStatusListener.onSuccess(requestId, result);
                        } else {
                            mIRequestStatusListener.onSuccess(requestId, null);
                        }
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, useCache, new String[0]);
    }

    /**
     * status is sent unchanged as the params[status] string; this method does not check its value.
     */
    public void focusRoom(final int requestId, String tag, String roomId, String userId, String status, boolean useCache) {
        HashMap<String, String> params = new HashMap<>();
        params.put("api", "liveshow.focusroom");
        params.put("params[room_id]", roomId);
        params.put("params[user_id]", userId);
        params.put("params[status]", status);
        GameApiClient.sendRequest(params, tag,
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
                        if (!TextUtils.isEmpty(response)) {
                            // The follow result uses the same bean as the check, so the reply to
                            // setting a follow can be read like the reply to checking one.
                            FocusedRoomBean result = parseJsonObject(response, FocusedRoomBean.class);
                            mIRequestStatusListener.onSuccess(requestId, result);
                        } else {
                            mIRequestStatusListener.onSuccess(requestId, null);
                        }
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, useCache, new String[0]);
    }

    /**
     * Same shape as focusRoom apart from the api name liveshow.enableroomremind; its reply is also
     * read as FocusedRoomBean.
     */
    public void enableRoomRemind(final int requestId, String tag, String roomId, String userId, String status, boolean useCache) {
        HashMap<String, String> params = new HashMap<>();
        params.put("api", "liveshow.enableroomremind");
        params.put("params[room_id]", roomId);
        params.put("params[user_id]", userId);
        params.put("params[status]", status);
        GameApiClient.sendRequest(params, tag,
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
                        // Same empty-reply rule as the other room calls: a null or zero-length
                        // reply yields onSuccess with null.
                        if (!TextUtils.isEmpty(response)) {
                            FocusedRoomBean result = parseJsonObject(response, FocusedRoomBean.class);
                            mIRequestStatusListener.onSuccess(requestId, result);
                        } else {
                            mIRequestStatusListener.onSuccess(requestId, null);
                        }
                    }
                }, new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A VolleyError always goes to onError. Only the empty-reply path produces
                        // a null success.
                        mIRequestStatusListener.onError(error, requestId);
                    }
                }, useCache, new String[0]);
    }
}
