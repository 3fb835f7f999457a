/*
 * Runs the three password-recovery requests through sendPostRequest: asking for a code, checking
 * the code and setting the new password. Each method sends the caller's map as given, with no
 * "api" entry added. A non-empty reply is parsed as BooleanBean for the listener inherited from
 * BaseDao. An empty or null reply is still reported as success, with a null bean, so listeners
 * must null-check before reading it.
 */
package com.evvenix.module.user.dao;

import android.content.Context;
import android.text.TextUtils;

import com.evvenix.module.user.account.GetVertifyCodeActivity;
import com.evvenix.module.user.account.ResetPwdActivity;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.Map;

public class FindPwdDao extends BaseDao {

    private Context mContext;

    public FindPwdDao(Context context) {
        this.mContext = context;
    }

    /**
     * Cancels requests by tag. getVertifyCode uses the tag its caller gives, while the other two
     * use fixed activity tags, so each needs its matching tag here.
     */
    public void cancelNetWorkRequest(String tag) {
        GameApiClient.cancelRequest(tag);
    }

    /**
     * The only method here whose request tag comes from the caller. No cache flag is passed to
     * sendPostRequest.
     */
    public void getVertifyCode(final int requestId, Map<String, String> user, String tag) {
        GameApiClient.sendPostRequest(user, tag, new VolleyCallbacks.ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                // TextUtils.isEmpty is true for both null and "", so neither reaches
                // parseJsonObject. Both fall to the null-bean branch instead.
                if (!TextUtils.isEmpty(response)) {
                    BooleanBean bean = parseJsonObject(response, BooleanBean.class);
                    mIRequestStatusListener.onSuccess(requestId, bean);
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
        });
    }

    /**
     * Checks the code the user entered. The request is tagged with GetVertifyCodeActivity.TAG, so
     * cancelNetWorkRequest needs that value to stop it.
     */
    public void vertifyFindPwdCode(final int requestId, Map<String, String> user) {
        GameApiClient.sendPostRequest(user, GetVertifyCodeActivity.TAG, new VolleyCallbacks.ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    BooleanBean bean = parseJsonObject(response, BooleanBean.class);
                    mIRequestStatusListener.onSuccess(requestId, bean);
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
        });
    }

    /**
     * Submits the new password, tagged with ResetPwdActivity.tag. The same empty-reply rule
     * applies: a null or "" reply yields onSuccess with a null bean.
     */
    public void resetPwdByPhone(final int requestId, Map<String, String> user) {
        GameApiClient.sendPostRequest(user, ResetPwdActivity.tag, new VolleyCallbacks.ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    BooleanBean bean = parseJsonObject(response, BooleanBean.class);
                    mIRequestStatusListener.onSuccess(requestId, bean);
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
        });
    }
}
