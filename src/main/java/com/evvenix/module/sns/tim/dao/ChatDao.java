package com.evvenix.module.sns.tim.dao;

import android.content.Context;
import android.text.TextUtils;

import com.evvenix.bean.UserBean;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.Map;

/**
 * Requests of the chat screen about its peer: the peer's profile and follow state, and following
 * or unfollowing the peer. Every result goes to the BaseDao listener under the caller's requestId;
 * an empty reply arrives as onSuccess with null.
 */
public class ChatDao extends BaseDao {

    public static final String API_GET_OTHER_USER_INFO = "user.getotheruserinfo";

    public static final String API_SET_USER_ATTENTION = "user.setuserattention";

    public static final String API_CANCEL_USER_ATTENTION = "user.canceluserattention";

    /**
     * Attention flag of setUserAttention: follow the user.
     */
    public static final int ATTENTION_FOLLOW = 1;

    private static final String TAG = "ChatDao";

    /**
     * context is the calling screen; requests go out through the application's request queue, so
     * nothing is kept of it.
     */
    public ChatDao(Context context) {
    }

    /**
     * 获取对方用户信息
     * urlParams carries params[touserid]; "api" is set to user.getotheruserinfo. The reply is
     * parsed as UserBean. isRefresh asks for a fresh answer: this api has no cache lifetime in
     * CacheTtlConfig, so every call is answered by the server either way.
     */
    public void getOtherUserInfo(final int requestId, Map<String, String> urlParams, boolean isRefresh) {
        urlParams.put("api", API_GET_OTHER_USER_INFO);
        GameApiClient.sendRequest(urlParams, TAG, new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onResponse(Object data) {
                String response = (String) data;
                if (!TextUtils.isEmpty(response)) {
                    UserBean userInfoResult = parseJsonObject(response, UserBean.class);
                    mIRequestStatusListener.onSuccess(requestId, userInfoResult);
                } else {
                    mIRequestStatusListener.onSuccess(requestId, null);
                }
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
        }, false);
    }

    /**
     * 关注/取消关注用户
     * urlParams carries params[touserid]. attention ATTENTION_FOLLOW (1) follows the user and any
     * other value unfollows; "api" is set to match. The reply is parsed as BooleanBean, whose data
     * is true when the server made the change.
     */
    public void setUserAttention(final int requestId, Map<String, String> urlParams, int attention) {
        urlParams.put("api", attention == ATTENTION_FOLLOW ? API_SET_USER_ATTENTION : API_CANCEL_USER_ATTENTION);
        GameApiClient.sendRequest(urlParams, TAG, new VolleyCallbacks.ResponseCallback() {

            @Override
            public void onResponse(Object data) {
                String response = (String) data;
                if (!TextUtils.isEmpty(response)) {
                    BooleanBean result = parseJsonObject(response, BooleanBean.class);
                    mIRequestStatusListener.onSuccess(requestId, result);
                } else {
                    mIRequestStatusListener.onSuccess(requestId, null);
                }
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
        }, true);
    }
}
