/*
 * Fetches follower or following lists and sends follow or unfollow actions, both under the request
 * tag "UserFanAndAttentionActivity". Neither method sets "api", so the caller's params must
 * already name the server call. Each reply is parsed into a bean that is stamped with the caller's
 * flag before it goes to BaseDao's listener with the requestCode, which lets one listener route
 * the results.
 */
package com.evvenix.module.user.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.module.user.bean.UserFanListBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.Response;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.Map;

public class UserFanDao extends BaseDao {

    private String tag = "UserFanDao";

    private Context mContext;

    public UserFanDao(Context context) {
        this.mContext = context;
    }

    /**
     * Pass "UserFanAndAttentionActivity" to cancel either kind of pending request from this class.
     */
    public void cancelNetworkRequest(String tag) {
        GameApiClient.cancelRequest(tag);
    }

    /**
     * 获取星粉列表或者关注列表接口
     *
     * @param requestCode
     *            请求码
     * @param flag
     *            标记
     * @param params
     *            请求参数
     */
    public void getUserFanOrAttention(final int requestCode, final int flag, Map<String, String> params) {
        GameApiClient.request(params, "UserFanAndAttentionActivity", new Response.Listener() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestCode);
            }

            @Override
            public void onResponse(Object response) {
                String s = (String) response;
                Log.i(tag, "response:" + response);
                // An empty or null body becomes onSuccess with null, so in that case the listener
                // gets no flag and must handle null itself.
                if (!TextUtils.isEmpty(s)) {
                    UserFanListBean bean = parseJsonObject(s, UserFanListBean.class);
                    // setParams(flag) copies the caller's flag onto the list bean; for example, a
                    // flag of 1 sent here comes back on the bean as 1, which lets the listener
                    // tell the two list kinds apart.
                    if (bean != null) {
                        bean.setParams(flag);
                    }
                    mIRequestStatusListener.onSuccess(requestCode, bean);
                } else {
                    mIRequestStatusListener.onSuccess(requestCode, null);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestCode);
            }
        });
    }

    /**
     * 关注的关注或取消关注操作
     *
     * @param requestCode
     *            请求码
     * @param params
     *            请求参数
     * @param flag
     *            标记
     */
    public void sendAttentionOperate(final int requestCode, Map<String, String> params, final int flag) {
        GameApiClient.request(params, "UserFanAndAttentionActivity", new Response.Listener() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestCode);
            }

            @Override
            public void onResponse(Object response) {
                String s = (String) response;
                if (!TextUtils.isEmpty(s)) {
                    BooleanBean bean = parseJsonObject(s, BooleanBean.class);
                    // The flag rides on the BooleanBean the same way, so the listener can tell
                    // which operation the result answers; a bean that fails to parse goes out as
                    // null without it.
                    if (bean != null) {
                        bean.setParams(flag);
                    }
                    mIRequestStatusListener.onSuccess(requestCode, bean);
                } else {
                    mIRequestStatusListener.onSuccess(requestCode, null);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestCode);
            }
        });
    }

}
