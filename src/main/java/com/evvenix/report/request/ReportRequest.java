package com.evvenix.report.request;

import android.app.Activity;

import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports this device's details to the backend once an install (DeviceReporter). Request: api
 * {@link #REPORT_API} with the caller's parameters (params[data], a JSON object); reply data:
 * true when the report was kept. The answer reaches the listener tagged with the caller's request
 * code; a reply that is no success counts as an error.
 */
public class ReportRequest extends BaseDao {

    public static final String REPORT_API = "device.report";

    private static final String TAG = "ReportRequest";

    /** The screen the report is sent from. */
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void request(final int requestCode, Map<String, String> data) {
        Map<String, String> params = new HashMap<String, String>();
        if (data != null) {
            params.putAll(data);
        }
        params.put("api", REPORT_API);
        GameApiClient.sendPostRequest(params, TAG, new VolleyCallbacks.ResponseCallback<String>() {
            @Override
            public void onStart() {
                if (mIRequestStatusListener != null) {
                    mIRequestStatusListener.onStart(requestCode);
                }
            }

            @Override
            public void onResponse(String response) {
                BooleanBean bean = parseJsonObject(response, BooleanBean.class);
                if (mIRequestStatusListener == null) {
                    return;
                }
                if (bean != null && "200".equals(bean.getCode()) && bean.isData()) {
                    mIRequestStatusListener.onSuccess(requestCode, bean);
                } else {
                    mIRequestStatusListener.onError(new VolleyError(bean == null ? "bad reply" : bean.getMsg()), requestCode);
                }
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mIRequestStatusListener != null) {
                    mIRequestStatusListener.onError(error, requestCode);
                }
            }
        });
    }
}
