package com.evvenix.support.component.volley;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.evvenix.base.ApiConfig;
import com.evvenix.base.AppContext;
import com.evvenix.cache.CacheDao;
import com.evvenix.support.component.util.CacheTtlConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the app's requests to the backend. Every request names its method in the "api" parameter;
 * the callbacks receive the reply body as a String, on the main thread.
 * <p>
 * Cache rule: a reply of an api with a lifetime in CacheTtlConfig is kept in CacheDao, and the
 * same request (same address and parameters) within that lifetime is answered from there without
 * reaching the server. The boolean of each method family says how a call uses that rule:
 * <ul>
 * <li>request(..., useCache, ...): useCache true lets the cache answer within the lifetime; false
 * always asks the server (the reply still refreshes the cache). request without the boolean = useCache
 * true.</li>
 * <li>sendRequest(..., useCache, ...): useCache true lets the cache answer within the lifetime,
 * and when the server can't be reached the last kept reply of any age answers instead of the
 * error; useCache false always asks the server.</li>
 * <li>sendPostRequest and the uploads are writes: a form post, never cached.</li>
 * </ul>
 * versions: an api version such as "v2"; when given, the first one is sent as the parameter
 * "version". An empty array sends none.
 */
public class GameApiClient {

    /** The parameter that carries the api version. */
    public static final String VERSION_PARAM = "version";

    private static final int TIMEOUT_MS = 10000;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static RequestQueue requestQueue;
    private static Context queueContext;

    /** How a request uses the reply cache. */
    private enum CacheMode {
        /** Answered from the cache within the api's lifetime. */
        LIFETIME,
        /** Always reaches the server; a good reply of an api with a lifetime is kept. */
        REFRESH,
        /** As LIFETIME, and on a failed request the last kept reply of any age answers. */
        PREFER_CACHE,
        /** Writes: nothing is read from or kept in the cache. */
        NONE
    }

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

    // ---------------------------------------------------------------- reads, lifetime rule

    /**
     * Sends params to the api server (ApiConfig.API_URL); the cache answers within the api's
     * lifetime.
     */
    public static void request(Map<String, String> params, String tag, VolleyCallbacks.ResponseCallback callback,
                               VolleyCallbacks.ErrorCallback errorCallback, String... versions) {
        send(Request.Method.GET, ApiConfig.API_URL, params, tag, callback, errorCallback, CacheMode.LIFETIME, 1, versions);
    }

    /**
     * As request(params, tag, callback, errorCallback, versions); useCache true lets the cache
     * answer within the api's lifetime, false asks the server (pull-to-refresh, reload after a change).
     */
    public static void request(Map<String, String> params, String tag, VolleyCallbacks.ResponseCallback callback,
                               VolleyCallbacks.ErrorCallback errorCallback, boolean useCache, String... versions) {
        request(params, tag, callback, errorCallback, useCache, ApiConfig.API_URL, versions);
    }

    /**
     * As request(params, tag, callback, errorCallback, useCache, versions), sent to url
     * (empty or null = ApiConfig.API_URL).
     */
    public static void request(Map<String, String> params, String tag, VolleyCallbacks.ResponseCallback callback,
                               VolleyCallbacks.ErrorCallback errorCallback, boolean useCache, String url,
                               String[] versions) {
        send(Request.Method.GET, TextUtils.isEmpty(url) ? ApiConfig.API_URL : url, params, tag, callback, errorCallback,
                useCache ? CacheMode.LIFETIME : CacheMode.REFRESH, 1, versions);
    }

    // ---------------------------------------------------------------- reads, caller's cache choice

    /**
     * Sends params to the api server. useCache true: a kept reply younger than the api's lifetime
     * answers, and if the server can't be reached the last kept reply answers instead of the
     * error (offline use). useCache false: the server is always asked.
     */
    public static void sendRequest(Map<String, String> params, String tag, VolleyCallbacks.ResponseCallback callback,
                                   VolleyCallbacks.ErrorCallback errorCallback, boolean useCache, String... versions) {
        sendRequest(params, tag, callback, errorCallback, useCache, ApiConfig.API_URL, versions);
    }

    /**
     * As sendRequest(params, tag, callback, errorCallback, useCache, versions), sent to url
     * (empty or null = ApiConfig.API_URL).
     */
    public static void sendRequest(Map<String, String> params, String tag, VolleyCallbacks.ResponseCallback callback,
                                   VolleyCallbacks.ErrorCallback errorCallback, boolean useCache, String url,
                                   String[] versions) {
        send(Request.Method.GET, TextUtils.isEmpty(url) ? ApiConfig.API_URL : url, params, tag, callback, errorCallback,
                useCache ? CacheMode.PREFER_CACHE : CacheMode.REFRESH, 1, versions);
    }

    // ---------------------------------------------------------------- writes

    /**
     * Posts params as a form to the api server; never cached, not repeated on a timeout.
     */
    public static void sendPostRequest(Map<String, String> params, String tag, VolleyCallbacks.ResponseCallback callback,
                                       VolleyCallbacks.ErrorCallback errorCallback, String... versions) {
        sendPostRequest(params, tag, callback, errorCallback, true, ApiConfig.API_URL, versions);
    }

    /**
     * Posts params as a form to url (empty or null = ApiConfig.API_URL). notTryAgain false lets
     * the request be sent once more after a timeout.
     */
    public static void sendPostRequest(Map<String, String> params, String tag, VolleyCallbacks.ResponseCallback callback,
                                       VolleyCallbacks.ErrorCallback errorCallback, boolean notTryAgain, String url,
                                       String... versions) {
        send(Request.Method.POST, TextUtils.isEmpty(url) ? ApiConfig.API_URL : url, params, tag, callback, errorCallback,
                CacheMode.NONE, notTryAgain ? 0 : 1, versions);
    }

    /**
     * Posts params as a form to a server of its own (url, e.g. ApiConfig.REPORT_SERVER; empty or
     * null = ApiConfig.API_URL), as sendPostRequest does.
     */
    public static void sendServerRequest(Map<String, String> params, String tag, VolleyCallbacks.ResponseCallback callback,
                                         VolleyCallbacks.ErrorCallback errorCallback, boolean notTryAgain, String url) {
        sendPostRequest(params, tag, callback, errorCallback, notTryAgain, url);
    }

    /**
     * Uploads file as a multipart form to ApiConfig.UPLOAD_URL, in the part ApiConfig.UPLOAD_FILE_FIELD,
     * with params as the other parts.
     */
    public static void upload(VolleyCallbacks.ResponseCallback callback, VolleyCallbacks.ErrorCallback errorCallback,
                              File file, Map<String, String> params, String tag) {
        upload(callback, errorCallback, file, params, tag, ApiConfig.UPLOAD_FILE_FIELD);
    }

    /**
     * Uploads file as a multipart form to ApiConfig.UPLOAD_URL, in the part named fileField.
     */
    public static void upload(VolleyCallbacks.ResponseCallback callback, VolleyCallbacks.ErrorCallback errorCallback,
                              File file, Map<String, String> params, String tag, String fileField) {
        sendMultipart(ApiConfig.UPLOAD_URL, file, fileField, params, tag, callback, errorCallback);
    }

    /**
     * Uploads file as a multipart form to ApiConfig.UPLOAD_URL, in the part named fileField; no tag.
     */
    public static void uploadFile(VolleyCallbacks.ResponseCallback callback, VolleyCallbacks.ErrorCallback errorCallback,
                                  File file, Map<String, String> params, String fileField) {
        sendMultipart(ApiConfig.UPLOAD_URL, file, fileField, params, null, callback, errorCallback);
    }

    /**
     * Uploads file as a multipart form to url (empty or null = ApiConfig.UPLOAD_URL), in the part
     * ApiConfig.UPLOAD_FILE_FIELD.
     */
    public static void uploadFile(VolleyCallbacks.ResponseCallback callback, VolleyCallbacks.ErrorCallback errorCallback,
                                  File file, Map<String, String> params, String tag, String url) {
        sendMultipart(TextUtils.isEmpty(url) ? ApiConfig.UPLOAD_URL : url, file, ApiConfig.UPLOAD_FILE_FIELD, params,
                tag, callback, errorCallback);
    }

    // ---------------------------------------------------------------- other

    /**
     * Cancels every request sent under tag; their callbacks are not called.
     */
    public static void cancelRequest(String tag) {
        if (tag != null && requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * Reads a name-to-address table from remote config: a JSON object {"name":"url",...}, or
     * entries "name=url" separated by ";" or new lines. Entries that can't be read are left out.
     */
    public static HashMap<String, String> parseUrlMap(String text) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(text)) {
            return map;
        }
        String trimmed = text.trim();
        if (trimmed.startsWith("{")) {
            try {
                JSONObject object = JSON.parseObject(trimmed);
                for (String key : object.keySet()) {
                    String value = object.getString(key);
                    if (!TextUtils.isEmpty(value)) {
                        map.put(key, value);
                    }
                }
            } catch (Exception e) {
                // not JSON after all: nothing can be read
            }
            return map;
        }
        for (String entry : trimmed.split("[;\\n]")) {
            int split = entry.indexOf('=');
            if (split > 0 && split < entry.length() - 1) {
                map.put(entry.substring(0, split).trim(), entry.substring(split + 1).trim());
            }
        }
        return map;
    }

    /**
     * The parameters as a request sends them: a copy in the map's order, a missing value empty.
     */
    public static Map<String, String> buildParams(Map<String, String> params) {
        Map<String, String> sent = new LinkedHashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sent.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        return sent;
    }

    /**
     * The cache key of a request: the address and its parameters in the map's own order, joined
     * as module.sns.helper.RequestUtils.buildUrl joins them, so a screen can look up a reply by
     * the same key.
     */
    static String cacheKey(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(sb.indexOf("?") >= 0 ? "&" : "?").append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }

    private static void send(int method, String url, Map<String, String> params, String tag,
                             final VolleyCallbacks.ResponseCallback callback, final VolleyCallbacks.ErrorCallback errorCallback,
                             final CacheMode mode, int retries, String[] versions) {
        final Context context = AppContext.getInstance().getContext();
        final Map<String, String> sent = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // a missing value is sent empty (a form post refuses nulls)
            sent.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        if (versions != null && versions.length > 0 && !TextUtils.isEmpty(versions[0])) {
            sent.put(VERSION_PARAM, versions[0]);
        }
        final int ttl = CacheTtlConfig.getTtl(sent.get("api"));
        final String key = cacheKey(url, sent);
        if (ttl > 0 && (mode == CacheMode.LIFETIME || mode == CacheMode.PREFER_CACHE)) {
            final String cached = CacheDao.getCacheWithin(key, ttl, context);
            if (cached != null) {
                deliverLater(callback, cached);
                return;
            }
        }
        final boolean keep = mode != CacheMode.NONE && (ttl > 0 || mode == CacheMode.PREFER_CACHE);
        com.android.volley.Response.Listener<String> listener = new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (keep && isSuccess(response)) {
                    CacheDao.putCache(key, response, context);
                }
                callback.onResponse(response);
            }
        };
        com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                if (mode == CacheMode.PREFER_CACHE) {
                    String kept = CacheDao.getCache(key, context);
                    if (kept != null) {
                        callback.onResponse(kept);
                        return;
                    }
                }
                if (errorCallback != null) {
                    errorCallback.onErrorResponse(error instanceof VolleyError ? (VolleyError) error : new VolleyError(error));
                }
            }
        };
        Request<String> request;
        if (method == Request.Method.POST) {
            request = new TextRequest(Request.Method.POST, url, sent, listener, errorListener);
        } else {
            request = new TextRequest(Request.Method.GET, withQuery(url, sent), null, listener, errorListener);
        }
        enqueue(context, request, tag, retries, callback);
    }

    private static void sendMultipart(String url, File file, String fileField, Map<String, String> params, String tag,
                                      final VolleyCallbacks.ResponseCallback callback,
                                      final VolleyCallbacks.ErrorCallback errorCallback) {
        Context context = AppContext.getInstance().getContext();
        Request<String> request = new MultipartRequest(url, file, fileField, new LinkedHashMap<String, String>(params),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onResponse(response);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                if (errorCallback != null) {
                    errorCallback.onErrorResponse(error instanceof VolleyError ? (VolleyError) error : new VolleyError(error));
                }
            }
        });
        enqueue(context, request, tag, 0, callback);
    }

    private static void enqueue(Context context, Request<String> request, String tag, int retries,
                                VolleyCallbacks.ResponseCallback callback) {
        request.setTag(tag);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, retries, 1f));
        callback.onStart();
        getRequestQueue(context).add(request);
    }

    private static void deliverLater(final VolleyCallbacks.ResponseCallback callback, final String body) {
        callback.onStart();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(body);
            }
        });
    }

    private static String withQuery(String url, Map<String, String> params) {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        String query = builder.build().getEncodedQuery();
        if (TextUtils.isEmpty(query)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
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

    /**
     * Reads the reply body as text, UTF-8 unless the reply names another charset.
     */
    static String bodyText(NetworkResponse response) {
        try {
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }

    /** A request whose reply is the body text; a post sends its parameters as a form. */
    private static class TextRequest extends Request<String> {
        private final Map<String, String> form;
        private final com.android.volley.Response.Listener<String> listener;

        TextRequest(int method, String url, Map<String, String> form, com.android.volley.Response.Listener<String> listener,
                    com.android.volley.Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.form = form;
            this.listener = listener;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return form;
        }

        @Override
        protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
            return com.android.volley.Response.success(bodyText(response), HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            listener.onResponse(response);
        }
    }

    /** A multipart/form-data post: the text parts, then the file. */
    private static class MultipartRequest extends Request<String> {
        private final String boundary = "----EvvenixBoundary" + System.currentTimeMillis();
        private final File file;
        private final String fileField;
        private final Map<String, String> parts;
        private final com.android.volley.Response.Listener<String> listener;

        MultipartRequest(String url, File file, String fileField, Map<String, String> parts,
                         com.android.volley.Response.Listener<String> listener,
                         com.android.volley.Response.ErrorListener errorListener) {
            super(Request.Method.POST, url, errorListener);
            this.file = file;
            this.fileField = TextUtils.isEmpty(fileField) ? ApiConfig.UPLOAD_FILE_FIELD : fileField;
            this.parts = parts;
            this.listener = listener;
        }

        @Override
        public String getBodyContentType() {
            return "multipart/form-data; boundary=" + boundary;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                for (Map.Entry<String, String> part : parts.entrySet()) {
                    write(out, "--" + boundary + "\r\n");
                    write(out, "Content-Disposition: form-data; name=\"" + part.getKey() + "\"\r\n\r\n");
                    write(out, (part.getValue() == null ? "" : part.getValue()) + "\r\n");
                }
                if (file != null && file.isFile()) {
                    write(out, "--" + boundary + "\r\n");
                    write(out, "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
                            + file.getName() + "\"\r\n");
                    write(out, "Content-Type: application/octet-stream\r\n\r\n");
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        in.close();
                    }
                    write(out, "\r\n");
                }
                write(out, "--" + boundary + "--\r\n");
            } catch (IOException e) {
                throw new AuthFailureError("can't read " + file, e);
            }
            return out.toByteArray();
        }

        private static void write(ByteArrayOutputStream out, String text) throws IOException {
            out.write(text.getBytes("UTF-8"));
        }

        @Override
        protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
            return com.android.volley.Response.success(bodyText(response), HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            listener.onResponse(response);
        }
    }
}
