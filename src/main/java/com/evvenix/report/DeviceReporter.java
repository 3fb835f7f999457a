/*
 * Sends the device IMEI and MAC once, and records the success in the private "reporter"
 * preferences. report() returns early if an earlier report succeeded, if a request is in flight,
 * or if there is no activity. Otherwise it posts the data as one JSON string under the
 * params[data] key. The class is its own listener: onStart sets isReporting, onError clears it,
 * and onSuccess for REPORT_REQUEST_CODE clears it and stores isReport, so later report() calls do
 * nothing.
 */
package com.evvenix.report;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.evvenix.bean.BaseBean;
import com.evvenix.report.request.ReportRequest;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备信息上报
 */
public class DeviceReporter implements ResponseListener {
    private static final int REPORT_REQUEST_CODE = 100;

    private Activity activity;
    private ReportRequest reportRequest;
    private SharedPreferences prefs;
    /**
     * True between the request's onStart and its onSuccess/onError; report() does not set it
     * itself, so calls made before onStart fires are not blocked.
     */
    private boolean isReporting;

    public DeviceReporter(Activity activity) {
        this.activity = activity;
        init();
    }

    /**
     * Public; calling it again replaces the request object and resets isReporting to false.
     */
    public void init() {
        isReporting = false;
        reportRequest = new ReportRequest();
        reportRequest.setActivity(activity);
        reportRequest.setListener(this);
        prefs = activity.getSharedPreferences("reporter", Context.MODE_PRIVATE);
    }

    public void report() {
        // Once the flag is stored it persists in preferences across launches, so the report is
        // sent at most once per install data.
        boolean isReport = prefs.getBoolean("isReport", false);
        if (isReport) {
            return;
        }

        if (isReporting) {
            return;
        }

        if (activity == null) {
            return;
        }

        Map<String, String> urlData = new HashMap<String, String>();
        Map<String, String> data = new HashMap<String, String>();
        data.put("imei", BroadcastActions.getImei(activity));
        data.put("mac", BroadcastActions.getMacAddress(activity));
        // fastjson turns the two-entry map into a single JSON object string, which becomes one
        // form field.
        String jsonData = JSONObject.toJSON(data).toString();
        urlData.put("params[data]", jsonData);
        reportRequest.request(REPORT_REQUEST_CODE, urlData);
    }

    @Override
    public void onSuccess(int requestCode, BaseBean response) {
        switch (requestCode) {
        case REPORT_REQUEST_CODE:
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isReport", true);
            editor.commit();
            isReporting = false;
            Log.e("reportResult", "ok");
            break;
        default:
            break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        isReporting = false;
    }

    @Override
    public void onStart(int requestCode) {
        isReporting = true;
    }
}
