/*
 * Sends the phone-based sign-up requests: getting a code, checking it, registering, and logging in
 * with a code. All four calls use RegisterActivity.tag, so cancelNetworkRequest with that tag
 * addresses any of them. Each reports to the listener inherited from BaseDao under the caller's
 * requestId. Only loginWithPhone writes its own "api" entry; the others send the caller's map as
 * given. Three of them pass the extra argument "v2" to sendPostRequest, while register passes
 * none.
 */
package com.evvenix.module.user.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvenix.bean.UserBean;
import com.evvenix.module.user.account.RegisterActivity;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.module.user.bean.VerCodeBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.Map;

public class RegisterDao extends BaseDao {

    private Context mContext;
    /**
     * Log tag for the reply dumps. Inside the callbacks the name tag resolves to this field,
     * because these methods have no tag parameter.
     */
    private String tag = "RegisterDao";

    public RegisterDao(Context context) {
        this.mContext = context;
    }

    public void cancelNetworkRequest(String tag) {
        GameApiClient.cancelRequest(tag);
    }

    /**
     * Asks for a sign-up code. A non-empty reply is parsed as VerCodeBean, and an empty or null
     * reply is passed on as a null bean.
     */
    public void getRegisterCode(final int requestId, Map<String, String> user) {
        GameApiClient.sendPostRequest(user, RegisterActivity.tag, new VolleyCallbacks.ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                Log.i(tag, "getRegisterCode:" + response);
                if (!TextUtils.isEmpty(response)) {
                    VerCodeBean bean = parseJsonObject(response, VerCodeBean.class);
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
        }, new String[]{"v2"});
    }

    /**
     * Code login. The reply is parsed straight into UserBean with no empty check, unlike
     * getRegisterCode.
     */
    public void loginWithPhone(final int requestId, Map<String, String> user) {
        user.put("api", "user.loginwithcode");
        GameApiClient.sendPostRequest(user, RegisterActivity.tag, new VolleyCallbacks.ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                UserBean userBean = parseJsonObject(response, UserBean.class);
                mIRequestStatusListener.onSuccess(requestId, userBean);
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
        }, new String[]{"v2"});
    }

    /**
     * The only method here without the "v2" argument. No entry is added, so the caller's map must
     * carry everything the request needs.
     */
    public void register(final int requestId, Map<String, String> user) {
        GameApiClient.sendPostRequest(user, RegisterActivity.tag, new VolleyCallbacks.ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                UserBean userBean = parseJsonObject(response, UserBean.class);
                mIRequestStatusListener.onSuccess(requestId, userBean);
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
     * Checks the code the user typed. The reply is logged and parsed as BooleanBean with no empty
     * check.
     */
    public void verifyRegistCode(final int requestId, Map<String, String> user) {
        GameApiClient.sendPostRequest(user, RegisterActivity.tag, new VolleyCallbacks.ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                Log.i(tag, "verifyRegistCode:" + response);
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
        }, new String[]{"v2"});
    }
}
