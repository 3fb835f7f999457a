package com.evvenix.support.lib.ucm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote configuration (UCM): feature switches and addresses the backend hands out, such as
 * "g_esports_my_wallet" = "0" to hide the wallet.
 * <p>
 * init loads the values kept from the last fetch and asks the backend for the current ones (api
 * {@link #UCM_API}, reply data: an object of key to string value). A key the backend has not sent
 * reads as the default registered with addDefaultMap, and null without one.
 */
public class UcmManager {

    private static final String TAG = "UcmManager";

    /**
     * The api name of the configuration request.
     */
    public static final String UCM_API = "ucm.getconfig";

    private static final String PREFS_NAME = "ucm_config";
    private static final String KEY_VALUES = "values";

    private static UcmManager instance;

    private final Map<String, String> defaults = new HashMap<String, String>();
    private final Map<String, String> values = new HashMap<String, String>();
    private SharedPreferences prefs;

    public static synchronized UcmManager getInstance() {
        if (instance == null) {
            instance = new UcmManager();
        }
        return instance;
    }

    private UcmManager() {
    }

    /**
     * Restores the last fetched values and starts a fetch; the new values replace the old ones when
     * the reply arrives.
     */
    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY_VALUES, null);
        if (!TextUtils.isEmpty(saved)) {
            try {
                putAll(JSON.parseObject(saved));
            } catch (Exception e) {
                Log.e(TAG, "bad saved config", e);
            }
        }
        fetch();
    }

    private void fetch() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("api", UCM_API);
        GameApiClient.sendRequest(params, TAG, new VolleyCallbacks.ResponseCallback<String>() {
            @Override
            public void onResponse(String response) {
                onConfigReply(response);
            }
        }, new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w(TAG, "config request failed: " + error);
            }
        }, false);
    }

    private void onConfigReply(String response) {
        try {
            JSONObject reply = JSON.parseObject(response);
            if (reply == null || !"200".equals(reply.getString("code"))) {
                return;
            }
            JSONObject data = reply.getJSONObject("data");
            if (data == null) {
                return;
            }
            synchronized (this) {
                values.clear();
                putAll(data);
            }
            if (prefs != null) {
                prefs.edit().putString(KEY_VALUES, data.toJSONString()).apply();
            }
        } catch (Exception e) {
            Log.e(TAG, "bad config reply", e);
        }
    }

    private synchronized void putAll(JSONObject data) {
        if (data == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            values.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
    }

    /**
     * Registers the value a key reads as until the backend sends one; a later call replaces it.
     */
    public synchronized void addDefaultMap(String key, String defaultValue) {
        defaults.put(key, defaultValue);
    }

    public synchronized String getConfig(String key) {
        if (values.containsKey(key)) {
            return values.get(key);
        }
        return defaults.get(key);
    }

    /**
     * True for the values "1" and "true" (any case).
     */
    public boolean getBoolConfig(String key) {
        String value = getConfig(key);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
