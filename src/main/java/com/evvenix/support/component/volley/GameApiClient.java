package com.evvenix.support.component.volley;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.evvenix.base.ApiConfig;
import com.evvenix.base.AppContext;
import com.evvenix.cache.CacheDao;
import com.evvenix.support.component.util.CacheTtlConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sends the app's requests to the backend. Every request names its method in the "api" parameter.
 * A reply of an api with a lifetime in CacheTtlConfig is kept in CacheDao, and the same request
 * within that lifetime is answered from there without reaching the server.
 */
public class GameApiClient {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static RequestQueue requestQueue;
    private static Context queueContext;

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null || queueContext != context) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            queueContext = context;
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * Sends params to the api server, as a form post when isPost is true, else as a GET query.
     * The callback receives the reply body as a String.
     */
    public static void sendRequest(Map<String, String> params, String tag, final VolleyCallbacks.ResponseCallback callback,
                                   final VolleyCallbacks.ErrorCallback errorCallback, boolean isPost) {
        send(ApiConfig.API_URL, params, tag, callback, errorCallback, isPost);
    }

    public static void cancelRequest(String tag) {
        if (tag != null && requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    private static void send(String url, Map<String, String> params, String tag, final VolleyCallbacks.ResponseCallback callback,
                             final VolleyCallbacks.ErrorCallback errorCallback, boolean isPost) {
        final Context context = AppContext.getInstance().getContext();
        final Map<String, String> sent = new HashMap<>(params);
        final int ttl = CacheTtlConfig.getTtl(sent.get("api"));
        final String cacheKey = url + "?" + query(new TreeMap<>(sent));
        if (ttl > 0) {
            final String cached = CacheDao.getCacheWithin(cacheKey, ttl, context);
            if (cached != null) {
                callback.onStart();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(cached);
                    }
                });
                return;
            }
        }
        StringRequest request = new StringRequest(isPost ? Request.Method.POST : Request.Method.GET,
                isPost ? url : url + "?" + query(sent), new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (ttl > 0 && isSuccess(response)) {
                    CacheDao.putCache(cacheKey, response, context);
                }
                callback.onResponse(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                if (errorCallback != null) {
                    errorCallback.onErrorResponse(new VolleyError(error));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return sent;
            }
        };
        request.setTag(tag);
        request.setShouldCache(false);
        callback.onStart();
        getRequestQueue(context).add(request);
    }

    private static String query(Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        String query = builder.build().getEncodedQuery();
        return query == null ? "" : query;
    }

    /**
     * Only a reply whose code is "200" is kept in the cache.
     */
    private static boolean isSuccess(String response) {
        try {
            return "200".equals(JSON.parseObject(response).getString("code"));
        } catch (Exception e) {
            return false;
        }
    }
}
