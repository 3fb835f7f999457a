/*
 * Sends a video report request through GameApiClient. It tags the caller's map with the reportinfo
 * api name and forwards the start and error events, with the request code, to the listener
 * inherited from BaseDao.
 */
package com.evvenix.parser.video;

import android.text.TextUtils;

import com.evvenix.base.ApiConfig;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.Map;

public class VideoDao extends BaseDao {
    public void sendReportParam(final int requestCode, Map<String, String> params) {
        // Writes into the caller's map, so the caller sees the added api entry afterwards.
        params.put("api", "video.reportinfo");
        GameApiClient.sendRequest(params, "app_report", new VolleyCallbacks.ResponseCallback<String>() {
            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestCode);
            }

            @Override
            public void onResponse(String s) {
                // A response body is not passed on; the listener hears only start and error.
                if (!TextUtils.isEmpty(s)) {

                }
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestCode);
            }
        }, false, ApiConfig.baseUrl, new String[0]);
    }
}
