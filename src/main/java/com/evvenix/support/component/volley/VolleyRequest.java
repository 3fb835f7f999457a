package com.evvenix.support.component.volley;

/**
 * A GET of any address outside the api server (a page or file whose body the caller reads, such
 * as the network check of the feedback screen), through the same queue and callbacks as the api
 * requests. params become the query.
 */
public class VolleyRequest {

    /**
     * useCache as in GameApiClient.request: only addresses of an api with a cache lifetime are
     * ever answered from the cache, so a plain page is always fetched.
     */
    public static void request(java.util.Map<String, String> params, String tag, VolleyCallbacks.ResponseCallback callback,
                               VolleyCallbacks.ErrorCallback errorCallback, boolean useCache, String url) {
        GameApiClient.request(params, tag, callback, errorCallback, useCache, url, new String[0]);
    }
}
