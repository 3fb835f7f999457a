/*
 * Runs three search API calls. Each sets the "api" key in the caller's parameter map and sends the
 * map through GameApiClient.sendRequest under a fixed tag with the caller's cache flag. The JSON
 * reply is parsed into that call's bean and reported to the inherited mIRequestStatusListener
 * under the caller's requestId. Errors bypass parsing and go straight to onError.
 */
package com.evvenix.module.sns.esports.dao;

import com.evvenix.anzoplayer.util.Logger;
import com.evvenix.module.sns.esports.bean.SearchDataPackageBean;
import com.evvenix.module.sns.esports.bean.SearchDefaultBean;
import com.evvenix.module.sns.esports.bean.SearchKeywordBean;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.Response;

import java.util.HashMap;

public class SearchDao extends BaseDao {

	/**
	 * Each tag goes with one search method's requests, so passing it to
	 * GameApiClient.cancelRequest targets that kind of search only.
	 */
	public static final String SEARCH_DATA_PACKAGE_TAG = "SearchDataPackageTag";
	public static final String SEARCH_DEFAULT_TAG = "SearchDefaultTag";
	public static final String SEARCH_KEYWORD_TAG = "SearchKeywordTag";

	/**
	 * Reply parsed as SearchDataPackageBean; a null parse result reaches onSuccess as null, while
	 * a different type throws ClassCastException at the cast.
	 */
	public void getSearchDataPackage(HashMap<String, String> params,
			final int requestId, boolean isShouldCache) {
		params.put("api", "competition.searchpackage");
		GameApiClient.sendRequest(params,
				SEARCH_DATA_PACKAGE_TAG,
				new Response.Listener<String>() {
					@Override
					public void onStart() {
						mIRequestStatusListener.onStart(requestId);
					}

					@Override
					public void onResponse(String arg0) {
						SearchDataPackageBean match = (SearchDataPackageBean) parseJsonObject(arg0,
								SearchDataPackageBean.class);
						mIRequestStatusListener.onSuccess(requestId, match);
						Logger.log("jdoe", "SearchDataPackageTag --- > " + arg0);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mIRequestStatusListener.onError(error, requestId);
					}
				}, isShouldCache);
	}

	/**
	 * Reply parsed as SearchDefaultBean; the caller's map still holds this "api" value after the
	 * call returns.
	 */
	public void getSearchDefaultContent(HashMap<String, String> params,
			final int requestId, boolean isShouldCache) {
		params.put("api", "competition.searchkeyword");
		GameApiClient.sendRequest(params,
				SEARCH_DEFAULT_TAG,
				new Response.Listener<String>() {
					@Override
					public void onStart() {
						mIRequestStatusListener.onStart(requestId);
					}

					@Override
					public void onResponse(String arg0) {
						SearchDefaultBean match = (SearchDefaultBean) parseJsonObject(arg0,
								SearchDefaultBean.class);
						mIRequestStatusListener.onSuccess(requestId, match);
						Logger.log("jdoe", "SearchDefaultTag --- > " + arg0);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mIRequestStatusListener.onError(error, requestId);
					}
				}, isShouldCache);
	}

	/**
	 * Reply parsed as SearchKeywordBean and logged only after onSuccess returns, so an exception
	 * from the listener skips the log.
	 */
	public void getSearchKeywordContent(HashMap<String, String> params,
			final int requestId, boolean isShouldCache) {
		params.put("api", "competition.search");
		GameApiClient.sendRequest(params,
				SEARCH_KEYWORD_TAG,
				new Response.Listener<String>() {
					@Override
					public void onStart() {
						mIRequestStatusListener.onStart(requestId);
					}

					@Override
					public void onResponse(String arg0) {
						SearchKeywordBean match = (SearchKeywordBean) parseJsonObject(arg0,
								SearchKeywordBean.class);
						mIRequestStatusListener.onSuccess(requestId, match);
						Logger.log("jdoe", "SearchKeywordContent --- > " + arg0);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mIRequestStatusListener.onError(error, requestId);
					}
				}, isShouldCache);
	}

}
