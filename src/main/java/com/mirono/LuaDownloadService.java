package com.mirono;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.AppConfig;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server whether a newer Lua video parser exists, with the request parameters passed in
 * the "param" extra (LuaUtils.getLuaRequestParams). When the reply says
 * {"code":"200","data":{"update":"true","url":...,"ver":...}}, the new parser archive is downloaded
 * and unpacked into the files directory by VideoParserManage.downloadFile and its version is kept.
 * The service stops once the reply has been handled.
 */
public class LuaDownloadService extends Service {
    public static final String EXTRA_PARAM = "param";
    private static final String TAG = "LuaDownloadService";
    private static final String SUCCESS_CODE = "200";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Map<String, String> params = null;
        Serializable extra = intent != null ? intent.getSerializableExtra(EXTRA_PARAM) : null;
        if (extra instanceof HashMap) {
            params = (HashMap<String, String>) extra;
        }
        if (params == null) {
            params = LuaUtils.getLuaRequestParams(null);
        }
        GameApiClient.sendRequest(params, TAG, new VolleyCallbacks.ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
                stopSelf(startId);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopSelf(startId);
            }
        }, false);
        return START_NOT_STICKY;
    }

    private void handleResponse(String response) {
        try {
            JSONObject result = JSON.parseObject(response);
            if (result == null || !SUCCESS_CODE.equals(result.getString("code"))) {
                return;
            }
            JSONObject data = result.getJSONObject("data");
            if (data == null || !"true".equals(data.getString("update"))) {
                return;
            }
            String url = data.getString("url");
            String ver = data.getString("ver");
            if (!TextUtils.isEmpty(url)) {
                VideoParserManage.getInstance().downloadFile(url);
            }
            if (!TextUtils.isEmpty(ver)) {
                SharedPreferences sp = getSharedPreferences(VideoParserManage.PREFERENCE_KEY, MODE_PRIVATE);
                sp.edit().putString(AppConfig.USER_PATH, ver).apply();
            }
        } catch (Exception e) {
            // A reply that is not the expected JSON leaves the installed parser as it is.
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
