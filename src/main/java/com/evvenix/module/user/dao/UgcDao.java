/*
 * Loads profile data for the home page: the signed-in user's UGC, the signed-in user's info, and
 * another user's UGC. Each method writes an "api" name into the caller's map and sends it through
 * sendRequest under a tag the caller chooses, then forwards start, parsed bean or error to
 * BaseDao's listener with the caller's requestCode. Because the tag is the caller's class name,
 * calling cancelNetworkRequest with that same name aborts whatever is still pending.
 */
package com.evvenix.module.user.dao;

import android.util.Log;

import com.evvenix.base.ApiConfig;
import com.evvenix.bean.UserBean;
import com.evvenix.bean.UserUgcBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.Response;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;

/**
 * 我的主页的dao
 */
public class UgcDao extends BaseDao {

    private String tag = "UgcDao";

    /**
     * The parameter hides the field tag, so the caller's tag is the one cancelled, not "UgcDao".
     */
    public void cancelNetworkRequest(String tag) {
        GameApiClient.cancelRequest(tag);
    }

    /**
     * 获取我的ugc数据
     */
    public void geMyUgc(HashMap<String, String> params, String activityClsName, final int requestCode, boolean
            shouldFront) {
        // Overwrites any "api" value already in the caller's map; the shouldFront flag is passed
        // straight through to sendRequest.
        params.put("api", "user.getmyugc");
        // No base URL is given here, unlike geMyUserInfo, which passes ApiConfig.BASE_URL
        // explicitly.
        GameApiClient.sendRequest(params, activityClsName, new Response.Listener() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestCode);
            }

            @Override
            public void onResponse(Object response) {
                String s = (String) response;
                Log.i(tag, "MyUgc:" + response);
                UserUgcBean bean = parseJsonObject(s, UserUgcBean.class);
                mIRequestStatusListener.onSuccess(requestCode, bean);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestCode);
            }

        }, shouldFront, new String[0]);
    }

    /**
     * 获取我的个人信息
     */
    public void geMyUserInfo(HashMap<String, String> params, String activityClsName, final int requestCode, boolean
            shouldFront) {
        params.put("api", "user.getuserinfo");
        // Sends to ApiConfig.BASE_URL explicitly and parses the reply as UserBean, while both UGC
        // calls parse UserUgcBean.
        GameApiClient.sendRequest(params, activityClsName, new Response.Listener() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestCode);
            }

            @Override
            public void onResponse(Object response) {
                String s = (String) response;
                Log.i(tag, "MyUserInfo:" + response);
                UserBean bean = parseJsonObject(s, UserBean.class);
                mIRequestStatusListener.onSuccess(requestCode, bean);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestCode);
            }

        }, shouldFront, ApiConfig.BASE_URL, new String[0]);
    }

    /**
     * 获取别人的UGC
     */
    public void geUserUgc(HashMap<String, String> params, String activityClsName, final int requestCode, boolean
            shouldFront) {
        // Same request shape as geMyUgc with a different call name; since only "api" is set here,
        // the caller's params decide whose UGC is fetched.
        params.put("api", "user.getotherugc");
        GameApiClient.sendRequest(params, activityClsName, new Response.Listener() {

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestCode);
            }

            @Override
            public void onResponse(Object response) {
                String s = (String) response;
                UserUgcBean bean = parseJsonObject(s, UserUgcBean.class);
                mIRequestStatusListener.onSuccess(requestCode, bean);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestCode);
            }

        }, shouldFront, new String[0]);
    }

}
