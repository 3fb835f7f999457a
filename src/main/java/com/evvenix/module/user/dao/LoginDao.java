/*
 * Performs the account login request through sendPostRequest and hands the parsed result to the
 * listener inherited from BaseDao.
 */
package com.evvenix.module.user.dao;

import android.content.Context;
import android.text.TextUtils;

import com.evvenix.bean.UserBean;
import com.evvenix.module.user.bean.StringBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.Map;

public class LoginDao extends BaseDao {

    private Context mContext;
    private String TAG = "LoginDao";

    public LoginDao(Context context) {
        this.mContext = context;
    }

    /**
     * Login is always tagged "LoginActivity", so that exact string must be passed here to cancel
     * it.
     */
    public void cancelNetworkRequest(String tag) {
        GameApiClient.cancelRequest(tag);
    }

    public void login(final int requestId, Map<String, String> user) {
        // Sets the endpoint in the caller's map, overwriting any earlier "api" value.
        user.put("api", "user.login");
        GameApiClient.sendPostRequest(user, "LoginActivity", new VolleyCallbacks.ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    // Tries UserBean first. When that yields null, the same text is parsed again
                    // as StringBean, so the listener can get either type under one requestId and
                    // must check which with instanceof. An empty or null reply gives a null bean.
                    UserBean userBean = parseJsonObject(response, UserBean.class);
                    if (userBean == null) {
                        StringBean bean = parseJsonObject(response, StringBean.class);
                        mIRequestStatusListener.onSuccess(requestId, bean);
                    } else {
                        mIRequestStatusListener.onSuccess(requestId, userBean);
                    }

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
