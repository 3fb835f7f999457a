/*
 * Builds a Volley request to an advert partner with headers given by the caller, choosing a GET or
 * a form POST by the app's own method code. The constructor turns that code into a Volley method
 * and, for a GET, folds the parameters into the URL through withQuery. Volley then reads
 * getHeaders and getParams when sending, decodes the reply in parseNetworkResponse and hands the
 * text to deliverResponse.
 */
package com.evvenix.advert;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to an advert partner's server with headers of its own (AdvertDao.sendGet/sendPost):
 * method 1 is a GET with the parameters as its query, 0 a form POST. The reply body reaches the
 * listener as text.
 */
public class AdvertHeaderRequest extends Request<String> {

    public static final int METHOD_GET = 1;
    public static final int METHOD_POST = 0;

    private final VolleyCallbacks.ResponseCallback<String> listener;
    private final Map<String, String> params;
    private final Map<String, String> headers;

    public AdvertHeaderRequest(int method, String url, VolleyCallbacks.ResponseCallback<String> listener,
                               final VolleyCallbacks.ErrorCallback errorListener, Map<String, String> params,
                               Context context, Map<String, String> headers) {
        super(method == METHOD_GET ? Method.GET : Method.POST, method == METHOD_GET ? withQuery(url, params) : url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        if (errorListener != null) {
                            // Volley errors that are not already the app's VolleyError subclass
                            // are wrapped, so the callback always receives that type.
                            errorListener.onErrorResponse(error instanceof VolleyError ? (VolleyError) error
                                    : new VolleyError(error));
                        }
                    }
                });
        this.listener = listener;
        // For a GET the parameters are already in the URL, so getParams returns an empty map and
        // does not carry them a second time.
        this.params = method == METHOD_GET || params == null ? new HashMap<String, String>() : params;
        this.headers = headers == null ? new HashMap<String, String>() : headers;
        // With caching off, each reply comes from the network and never from Volley's cache.
        setShouldCache(false);
        // onStart fires as soon as the request is built, before it is queued or sent.
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // The charset comes from the Content-Type header, with UTF-8 when none is named; a
            // charset the platform does not know falls back to the default charset.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    private static String withQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder query = new StringBuilder();
        try {
            // The copy iterates in the caller's map order. Null values are encoded as empty, and
            // if UTF-8 encoding fails the url is returned without a query.
            for (Map.Entry<String, String> entry : new LinkedHashMap<String, String>(params).entrySet()) {
                query.append(query.length() == 0 ? "" : "&")
                        .append(java.net.URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(java.net.URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            return url;
        }
        // A url that already has "?" gets the query joined with "&" instead.
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
