/*
 * Sends three kinds of search requests through GameApiClient and hands the parsed results to the
 * status listener inherited from BaseDao. Each method adds an "api" entry to the caller's params
 * map and tags the request with its own constant. onStart reports the request code, a response is
 * taken as a JSON string and parsed with parseJsonObject into a bean, and errors are passed on
 * with the same code. The cacheble flag is forwarded unchanged to the client.
 */
package com.evvenix.module.sns.topic;

import com.evvenix.ApiEndpoints;
import com.evvenix.anzoplayer.util.Logger;
import com.evvenix.module.sns.homepage.bean.SearchDefaultBean;
import com.evvenix.module.sns.topic.bean.SearchDataPackageBean;
import com.evvenix.module.sns.topic.bean.SearchKeywordBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;

public class SearchDao extends BaseDao {

    /**
     * Request tags, one per method, passed to GameApiClient with each request.
     */
    public static final String SEARCH_DEFAULT_TAG = "SearchDefaultTag";
    public static final String SEARCH_KEYWORD_TAG = "SearchKeywordTag";
    public static final String SEARCH_DATA_PACKAGE_TAG = "SearchDataPackageTag";

    public void getSearchDataPackage(HashMap<String, String> params, final int requestCode, boolean cacheble) {
        // Writes into the caller's map, so a map reused for another search keeps this api value
        // until it is overwritten.
        params.put("api", ApiEndpoints.SEARCH_PACKAGE_API);
        GameApiClient.sendRequest(params, SEARCH_DATA_PACKAGE_TAG, new VolleyCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(Object o) {
                        // The response object is cast to String, so the client must deliver raw
                        // JSON text here.
                        parseDataPackage((String)o);
                    }

                    public void parseDataPackage(String json){
                        SearchDataPackageBean bean = parseJsonObject(json, SearchDataPackageBean.class);
                        // The bean goes to the listener first; the raw JSON is logged afterwards.
                        mIRequestStatusListener.onSuccess(requestCode, bean);
                        Logger.debug("devuser", SEARCH_DATA_PACKAGE_TAG + " --- > " + json);
                    }

                    @Override
                    public void onStart() {
                        mIRequestStatusListener.onStart(requestCode);
                    }
                },
                new VolleyCallbacks.ErrorCallback() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIRequestStatusListener.onError(error, requestCode);
                    }
                }, cacheble);
    }

    public void getSearchDefaultContent(java.util.Map<String, String> params , final int requestCode, boolean cacheble){
        // This request uses the SEARCH_KEYWORD_API endpoint and is parsed into SearchDefaultBean.
        params.put("api", ApiEndpoints.SEARCH_KEYWORD_API);
        GameApiClient.sendRequest(params,SEARCH_DEFAULT_TAG ,new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onResponse(Object o) {
                parseDefaultContent((String) o);
            }

            public void parseDefaultContent(String json) {
                SearchDefaultBean data = parseJsonObject(json, SearchDefaultBean.class);
                mIRequestStatusListener.onSuccess(requestCode, data);
                Logger.debug("devuser", SEARCH_DEFAULT_TAG + " --- > " + json);
            }
            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestCode);
            }
        },new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestCode);
            }
        }, cacheble);
    }

    public void getSearchKeywordContent(HashMap<String, String> params, final int requestCode, boolean cacheble){
        // Uses SEARCH_API and parses into SearchKeywordBean; the log line uses a literal label
        // rather than SEARCH_KEYWORD_TAG.
        params.put("api", ApiEndpoints.SEARCH_API);
        GameApiClient.sendRequest(params, SEARCH_KEYWORD_TAG, new VolleyCallbacks.ResponseCallback() {
            @Override
            public void onResponse(Object o) {
                parseKeywordContent((String) o);
            }

            public void parseKeywordContent(String json) {
                SearchKeywordBean bean = parseJsonObject(json, SearchKeywordBean.class);
                mIRequestStatusListener.onSuccess(requestCode, bean);
                Logger.debug("devuser", "SearchKeywordContent" + " --- > " + json);
            }
            @Override
            public void onStart() {
                mIRequestStatusListener.onStart(requestCode);
            }
        },new VolleyCallbacks.ErrorCallback() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path matches the other two methods: the error and request code go to
                // the listener and nothing is parsed.
                mIRequestStatusListener.onError(error, requestCode);
            }
        }, cacheble);
    }
}
