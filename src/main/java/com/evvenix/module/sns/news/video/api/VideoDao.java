/*
 * Sends three kinds of video API requests and relays their results. Each method adds an "api" key
 * to the caller's parameter map and sends it through GameApiClient under the given tag. The string
 * response is parsed into the matching bean. Start, success and error events all go to the shared
 * mIRequestStatusListener, tagged with the caller's requestCode. That listener has to be set
 * before any request. cancelRequests stops the tagged requests and clears the listener.
 */
package com.evvenix.module.sns.news.video.api;

import android.util.Log;

import com.evvenix.ApiEndpoints;
import com.evvenix.module.sns.homepage.bean.HomeVideoBean;
import com.evvenix.module.sns.news.video.bean.VideoInfoBean;
import com.evvenix.module.sns.news.video.bean.VideoTypeSubsBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;

public class VideoDao extends BaseDao {


    /**
     * 请求首页视频数据
     */
    public void requestHomeVideos(HashMap<String, String> params, final int requestCode, boolean isGet, String tag) {
        // Writes into the caller's map, so that map now carries the endpoint key as well.
        params.put("api", ApiEndpoints.HOT_VIDEOS_API);
        GameApiClient.sendRequest(params, tag, new VolleyCallbacks.ResponseCallback(){

            @Override
            public void onResponse(Object response) {
                // The cast assumes GameApiClient hands over the body as a String.
                handleResponse((String)response);
            }

            public void handleResponse(String response) {
                Log.e("数据请求", "response====" + response);
                HomeVideoBean bean = parseJsonObject(response, HomeVideoBean.class);
                // The requestCode captured at call time is passed back, so one listener shared by
                // several requests can tell them apart.
                mIRequestStatusListener.onSuccess(requestCode, bean);
            }

            @Override
            public void onStart() {
                // Forwards the start event with the same requestCode.
                mIRequestStatusListener.onStart(requestCode);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("数据请求", "error====" + volleyError.toString());
                mIRequestStatusListener.onError(volleyError, requestCode);
            }
        }, isGet);

    }

    /**
     * 请求视频类别
     */
    public void requestVideoTypes(HashMap<String, String> params, final int requestCode, boolean isGet, String tag) {
        // VideoActivity reads the resulting VideoTypeSubsBean under code 101 to build its tabs.
        params.put("api", ApiEndpoints.CAT_SUBS_API);
        GameApiClient.sendRequest(params, tag, new VolleyCallbacks.ResponseCallback(){

            @Override
            public void onResponse(Object response) {
                handleResponse((String)response);
            }

            public void handleResponse(String response) {
                Log.e("数据请求", "response====" + response);
                VideoTypeSubsBean bean = parseJsonObject(response, VideoTypeSubsBean.class);
                mIRequestStatusListener.onSuccess(requestCode, bean);
            }

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestCode);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("数据请求", "error====" + volleyError.toString());
                mIRequestStatusListener.onError(volleyError, requestCode);
            }
        }, isGet);

    }

    /**
     * 请求视频数据
     */
    public void requestVideoInfo(HashMap<String, String> params, final int requestCode, boolean isGet, String tag) {
        // Results are parsed into VideoInfoBean, a list of video topics.
        params.put("api", ApiEndpoints.VIDEO_LIST_API);
        GameApiClient.sendRequest(params, tag, new VolleyCallbacks.ResponseCallback(){

            @Override
            public void onResponse(Object response) {
                handleResponse((String)response);
            }

            public void handleResponse(String response) {
                Log.e("数据请求", "response====" + response);
                VideoInfoBean bean = parseJsonObject(response, VideoInfoBean.class);
                mIRequestStatusListener.onSuccess(requestCode, bean);
            }

            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestCode);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("数据请求", "error====" + volleyError.toString());
                mIRequestStatusListener.onError(volleyError, requestCode);
            }
        }, isGet);

    }


    public void cancelRequests(String tag) {
        GameApiClient.cancelRequest(tag);
        // Once cleared, setListener must be called again before this instance sends another
        // request.
        mIRequestStatusListener = null;

    }
}
