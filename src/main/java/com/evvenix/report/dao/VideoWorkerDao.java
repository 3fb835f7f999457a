/*
 * Sends a video playback failure report by copying the caller's map, setting the api key and
 * posting it through GameApiClient. Start, success and error all go to the inherited status
 * listener, each tagged with REQUEST_VIDEO_REPORT. The reply is parsed only as BaseBean, and its
 * code is not checked before onSuccess.
 */
package com.evvenix.report.dao;

import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a failed video playback to the server (api "video.report", the api the app uses for video
 * problems), with the keys the player fills: url, source, network, quality, error_content,
 * parse_type, lua_version and url_type.
 */
public class VideoWorkerDao extends BaseDao {
    /**
     * Request code that lets a listener shared with other requests tell this report's callbacks
     * apart.
     */
    public static final int REQUEST_VIDEO_REPORT = 3000;
    private static final String TAG = "VideoWorkerDao";

    public void report(Map<String, String> params) {
        // Copying leaves the caller's map untouched when the api key is added next. Any "api"
        // entry the caller passed is overwritten.
        Map<String, String> request = new HashMap<String, String>(params);
        request.put("api", "video.report");
        GameApiClient.sendRequest(request, TAG, new VolleyCallbacks.ResponseCallback<String>() {
            @Override
            public void onStart() {
                // Each callback checks the listener at the moment it runs, so an unset listener
                // just drops that callback.
                if (mIRequestStatusListener != null) {
                    mIRequestStatusListener.onStart(REQUEST_VIDEO_REPORT);
                }
            }

            @Override
            public void onResponse(String response) {
                if (mIRequestStatusListener != null) {
                    mIRequestStatusListener.onSuccess(REQUEST_VIDEO_REPORT, parseJsonObject(response, BaseBean.class));
                }
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mIRequestStatusListener != null) {
                    mIRequestStatusListener.onError(error, REQUEST_VIDEO_REPORT);
                }
            }
        }, false);
    }
}
