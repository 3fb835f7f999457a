/*
 * Wraps the column-related server calls. Each public method writes an endpoint name into the
 * caller's map under "api" and sends the map through GameApiClient with the given tag. It parses
 * the JSON reply into a bean type chosen per endpoint and reports to the listener inherited from
 * BaseDao, using the caller's request code. Methods taking a boolean go through
 * GameApiClient.sendRequest and pass that flag on; the subscribe, unsubscribe and column-info
 * calls use GameApiClient.request with a "v2" array instead. The listener must be set before any
 * request, since onStart, onSuccess and onError all call it directly.
 */
package com.evvenix.module.sns.news.column.api;

import android.util.Log;

import com.evvenix.ApiEndpoints;
import com.evvenix.attention.bean.ColumnRecommendBean;
import com.evvenix.module.sns.news.column.bean.ColumnDetailBean;
import com.evvenix.module.sns.news.column.bean.ColumnListBean;
import com.evvenix.module.sns.news.column.bean.ColumnSubcResultBean;
import com.evvenix.module.sns.topic.activity.NewTopicSendActivity;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.module.sns.topic.bean.TopicListBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.evvenix.support.component.volley.VolleyCallbacks;

import java.util.HashMap;

public class ColumnApi extends BaseDao {
	/**
	 * Requests recommended columns. The reply is logged in full and parsed as ColumnRecommendBean,
	 * then handed to onSuccess with no null check.
	 */
	public void requestRecommendColumns(final HashMap<String, String> params, final int requestCode, boolean userCache, String tag) {
		// The map is changed in place, so a map reused across calls keeps the last endpoint
		// written until the next call overwrites it.
		params.put("api", ApiEndpoints.USER_COMMUNITY_COLUMN_V14_API);
		GameApiClient.sendRequest(params, tag, new VolleyCallbacks.ResponseCallback() {

			@Override
			public void onResponse(Object response) {
				// The response object is cast to String, so a reply of any other type would throw
				// ClassCastException here.
				handleResponse((String) response);
			}

			@Override
			public void onStart() {
				// The caller's request code is forwarded unchanged, so one listener shared by
				// several calls can tell which one started.
				mIRequestStatusListener.onStart(requestCode);
			}

			public void handleResponse(String response) {
				Log.e("数据请求", "response====" + response);
				ColumnRecommendBean bean = parseJsonObject(response, ColumnRecommendBean.class);
				mIRequestStatusListener.onSuccess(requestCode, bean);
			}
		}, new VolleyCallbacks.ErrorCallback() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("数据请求", "error====" + error.toString());
				mIRequestStatusListener.onError(error, requestCode);
			}
		}, userCache);
	}

	/**
	 * Same flow as requestRecommendColumns against the all-columns endpoint, still parsed as
	 * ColumnRecommendBean.
	 */
	public void requestHotColumns(final HashMap<String, String> params, final int requestCode, boolean userCache, String tag) {
		params.put("api", ApiEndpoints.ALL_COLUMN_API);
		GameApiClient.sendRequest(params, tag, new VolleyCallbacks.ResponseCallback() {

			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}

			@Override
			public void onStart() {
				mIRequestStatusListener.onStart(requestCode);
			}

			public void handleResponse(String response) {
				Log.e("数据请求", "response====" + response);
				ColumnRecommendBean bean = parseJsonObject(response, ColumnRecommendBean.class);
				mIRequestStatusListener.onSuccess(requestCode, bean);
			}
		}, new VolleyCallbacks.ErrorCallback() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("数据请求", "error====" + error.toString());
				mIRequestStatusListener.onError(error, requestCode);
			}
		}, userCache);
	}

	/**
	 * Topics of a column, parsed as ColumnDetailBean; unlike requestColumnDetail, a null parse
	 * still reaches onSuccess, and the raw reply is not logged.
	 */
	public void requestColumnList(final HashMap<String, String> params, final int requestCode, boolean userCache, String tag) {
		params.put("api", ApiEndpoints.TOPIC_LIST_BY_COLUMN_API);
		GameApiClient.sendRequest(params, tag, new VolleyCallbacks.ResponseCallback() {

			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}

			@Override
			public void onStart() {
				mIRequestStatusListener.onStart(requestCode);
			}

			public void handleResponse(String response) {
				ColumnDetailBean bean = parseJsonObject(response, ColumnDetailBean.class);
				mIRequestStatusListener.onSuccess(requestCode, bean);
			}
		}, new VolleyCallbacks.ErrorCallback() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("数据请求", "error====" + error.toString());
				mIRequestStatusListener.onError(error, requestCode);
			}
		}, userCache);
	}

	/**
	 * Sends the map built by ColumnSubscriberHelper. For example, game, column_id and type plus
	 * the "api" entry give four entries. The reply becomes a ColumnSubcResultBean whose code and
	 * data the helper checks.
	 */
	public void subscribeColumn(final HashMap<String, String> params, final int requestCode, String tag) {
		params.put("api", ApiEndpoints.SUBSCRIBE_COLUMN_API);
		GameApiClient.request(params, tag, new VolleyCallbacks.ResponseCallback() {

			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}

			@Override
			public void onStart() {
				mIRequestStatusListener.onStart(requestCode);
			}

			public void handleResponse(String response) {
				ColumnSubcResultBean bean = parseJsonObject(response, ColumnSubcResultBean.class);
				mIRequestStatusListener.onSuccess(requestCode, bean);
			}
		}, new VolleyCallbacks.ErrorCallback() {

			// Errors on the "v2" calls go straight to the listener without logging.
			@Override
			public void onErrorResponse(VolleyError error) {
				mIRequestStatusListener.onError(error, requestCode);
			}
		}, new String[] {
			"v2"
		});
	}

	/**
	 * Uses the subscribe-count endpoint with the same ColumnSubcResultBean parsing, so the helper
	 * handles this reply and subscribeColumn's in one onSuccess.
	 */
	public void unsubscribeColumn(final HashMap<String, String> params, final int requestCode, String tag) {
		params.put("api", ApiEndpoints.SUBSCRIBE_COLUMN_COUNT_API);
		GameApiClient.request(params, tag, new VolleyCallbacks.ResponseCallback() {

			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}

			@Override
			public void onStart() {
				mIRequestStatusListener.onStart(requestCode);
			}

			public void handleResponse(String response) {
				ColumnSubcResultBean bean = parseJsonObject(response, ColumnSubcResultBean.class);
				mIRequestStatusListener.onSuccess(requestCode, bean);
			}
		}, new VolleyCallbacks.ErrorCallback() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mIRequestStatusListener.onError(error, requestCode);
			}
		}, new String[] {
			"v2"
		});
	}

	/**
	 * Column search, parsed as ColumnListBean and sent through request with the same "v2" array as
	 * the subscribe calls.
	 */
	public void requestColumnInfo(final HashMap<String, String> params, final int requestCode, String tag) {
		params.put("api", ApiEndpoints.SEARCH_COLUMN_API);
		GameApiClient.request(params, tag, new VolleyCallbacks.ResponseCallback() {

			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}

			@Override
			public void onStart() {
				mIRequestStatusListener.onStart(requestCode);
			}

			public void handleResponse(String response) {
				ColumnListBean bean = parseJsonObject(response, ColumnListBean.class);
				mIRequestStatusListener.onSuccess(requestCode, bean);
			}
		}, new VolleyCallbacks.ErrorCallback() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mIRequestStatusListener.onError(error, requestCode);
			}
		}, new String[] {
			"v2"
		});
	}

	/**
	 * Cancels requests sent under the tag and sets the listener to null. Every callback of this
	 * object calls that listener, so it must be set again before this object sends another
	 * request.
	 */
	public void cancelRequests(String tag) {
		GameApiClient.cancelRequest(tag);
		mIRequestStatusListener = null;
	}

	/**
	 * Fetches subscription state as a BooleanBean; the raw reply is logged before parsing.
	 */
	public void requestSubscribeState(final HashMap<String, String> params, final int requestCode, boolean userCache, String tag) {
		params.put("api", ApiEndpoints.SYNC_COLUMN_API);
		GameApiClient.sendRequest(params, tag, new VolleyCallbacks.ResponseCallback() {

			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}

			@Override
			public void onStart() {
				mIRequestStatusListener.onStart(requestCode);
			}

			public void handleResponse(String response) {
				Log.e("数据请求", "response====" + response);
				BooleanBean bean = parseJsonObject(response, BooleanBean.class);
				mIRequestStatusListener.onSuccess(requestCode, bean);
			}
		}, new VolleyCallbacks.ErrorCallback() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("数据请求", "error====" + error.toString());
				mIRequestStatusListener.onError(error, requestCode);
			}
		}, userCache);
	}

	/**
	 * Column detail looked up for a topic, parsed as ColumnDetailBean.
	 */
	public void requestColumnDetail(final HashMap<String, String> params, final int requestCode, boolean userCache, String tag) {
		params.put("api", ApiEndpoints.COLUMN_BY_TOPIC_ID_API);
		GameApiClient.sendRequest(params, tag, new VolleyCallbacks.ResponseCallback() {

			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}

			@Override
			public void onStart() {
				mIRequestStatusListener.onStart(requestCode);
			}

			public void handleResponse(String response) {
				ColumnDetailBean bean = parseJsonObject(response, ColumnDetailBean.class);
				// A reply that parses to null goes to onError with a null VolleyError, so
				// listeners of this call must accept a null error.
				if (bean == null) {
					mIRequestStatusListener.onError(null, requestCode);
				}
				else {
					mIRequestStatusListener.onSuccess(requestCode, bean);
				}
			}
		}, new VolleyCallbacks.ErrorCallback() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("数据请求", "error====" + error.toString());
				mIRequestStatusListener.onError(error, requestCode);
			}
		}, userCache);
	}

	/**
	 * Column feed, parsed as ColumnRecommendBean like the recommend and hot-column calls, with no
	 * null check before onSuccess.
	 */
	public void requestColumnFeed(final HashMap<String, String> params, final int requestCode, boolean userCache, String tag) {
		params.put("api", ApiEndpoints.RECOMMEND_COLUMN_API);
		GameApiClient.sendRequest(params, tag, new VolleyCallbacks.ResponseCallback() {

			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}

			@Override
			public void onStart() {
				mIRequestStatusListener.onStart(requestCode);
			}

			public void handleResponse(String response) {
				ColumnRecommendBean bean = parseJsonObject(response, ColumnRecommendBean.class);
				mIRequestStatusListener.onSuccess(requestCode, bean);
			}
		}, new VolleyCallbacks.ErrorCallback() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("数据请求", "error====" + error.toString());
				mIRequestStatusListener.onError(error, requestCode);
			}
		}, userCache);
	}

	/**
	 * Parsed as TopicListBean. params is not final here because no callback reads it; the flag is
	 * passed on as sendRequest's last argument like the other boolean methods.
	 */
	public void requestTopicList(HashMap<String, String> params, final int requestCode, boolean useCache, String tag) {
		params.put("api", ApiEndpoints.LATEST_COLUMN_TOPIC_API);
		GameApiClient.sendRequest(params, tag, new VolleyCallbacks.ResponseCallback() {

			@Override
			public void onResponse(Object response) {
				handleResponse((String) response);
			}

			@Override
			public void onStart() {
				mIRequestStatusListener.onStart(requestCode);
			}

			public void handleResponse(String response) {
				TopicListBean bean = parseJsonObject(response, TopicListBean.class);
				mIRequestStatusListener.onSuccess(requestCode, bean);
			}
		}, new VolleyCallbacks.ErrorCallback() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("数据请求", "error====" + error.toString());
				mIRequestStatusListener.onError(error, requestCode);
			}
		}, useCache);
	}
}
