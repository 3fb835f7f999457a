package com.evvenix.report.request;

import com.evvenix.report.bean.DeviceBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the backend for this device's id. Request: api {@link #DEVICE_ID_API} with params[cpu],
 * params[imei_idfa], params[mac] and params[operator]; reply data: {"device_id": "..."} parsed as
 * DeviceBean. The answer reaches the listener tagged with the caller's request code.
 */
public class DeviceIdRequest extends BaseDao {

    public static final String DEVICE_ID_API = "device.getdeviceid";

    private static final String TAG = "DeviceIdRequest";

    /**
     * data holds the plain device fields (cpu, imei_idfa, mac, operator); each is sent as
     * params[field].
     */
    public void request(final int requestCode, HashMap<String, String> data) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("api", DEVICE_ID_API);
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                params.put("params[" + entry.getKey() + "]", entry.getValue() == null ? "" : entry.getValue());
            }
        }
        GameApiClient.sendPostRequest(params, TAG, new VolleyCallbacks.ResponseCallback<String>() {
            @Override
            public void onStart() {
                if (mIRequestStatusListener != null) {
                    mIRequestStatusListener.onStart(requestCode);
                }
            }

            @Override
            public void onResponse(String response) {
                DeviceBean bean = parseJsonObject(response, DeviceBean.class);
                if (mIRequestStatusListener == null) {
                    return;
                }
                if (bean != null && "200".equals(bean.getCode())) {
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
