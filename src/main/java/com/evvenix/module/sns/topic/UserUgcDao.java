/*
 * Wraps the user-center API calls (reply, topic and dynamic lists, user info, follow and
 * blacklist) around GameApiClient. Each method sends its parameters and reports to the inherited
 * mIRequestStatusListener: onStart when the request begins, onSuccess with a parsed bean, and
 * onError with the Volley error. requestId is echoed on every callback so one listener can tell
 * calls apart. Only getUserDynamicList sets the api entry itself; the other methods send the
 * caller's map as given.
 */
package com.evvenix.module.sns.topic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvenix.attention.GameManager;
import com.evvenix.base.ApiConfig;
import com.evvenix.bean.ResponseBean;
import com.evvenix.bean.UserBean;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.module.sns.topic.bean.FeedsListBean;
import com.evvenix.module.sns.topic.bean.TopicListBean;
import com.evvenix.module.sns.topic.bean.UserRelpyListBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;
import java.util.Map;

public class UserUgcDao extends BaseDao {
	/**
	 * Read only by getAttentionGame to build the GameManager.
	 */
	private Context mContext;

	private String tag = "UserUgcDao";
	public UserUgcDao(Context context) {
		mContext = context;
	}

	/**
	 * Returns the names JSON that GameManager loads for the "added" list; getUserDynamicList sends
	 * it as params[games].
	 */
	public String getAttentionGame() {
		String games = null;
		GameManager manager = new GameManager(mContext);
		games = manager.loadGameNamesJson("added", false);
		return games;
	}

	/**
	 * 获取用户回复列表
	 */
	public void getUserReplyList(final int requestId, final int params, Map<String, String> urlParams, boolean showProgress) {
		// params is not sent with the request; it is copied onto the parsed bean so the listener
		// gets it back with the result. An empty body leads to onSuccess with null, not onError.
		GameApiClient.request(urlParams, "UserCommentActivity", new VolleyCallbacks.ResponseCallback() {

			@Override
			public void onResponse(Object data) {
				// Each callback here assumes GameApiClient hands back the body as a String; any
				// other type fails this cast.
				String response = (String) data;
				Log.i(tag, "getUserReplyList:"+response);
				if (!TextUtils.isEmpty(response)) {
					// If parseJsonObject yields null, setParams is skipped and null is still
					// delivered through onSuccess.
					UserRelpyListBean userInfoResult = parseJsonObject(response, UserRelpyListBean.class);
					if (userInfoResult != null) {
						userInfoResult.setParams(params);
					}
					mIRequestStatusListener.onSuccess(requestId, userInfoResult);
				} else {
					mIRequestStatusListener.onSuccess(requestId, null);
				}
			}

			@Override
			public void onStart() {
				mIRequestStatusListener.onStart(requestId);
			}
		}, new VolleyCallbacks.ErrorCallback() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mIRequestStatusListener.onError(error, requestId);
			}
		}, showProgress);
	}

	/**
	 * 获取用户主题列表
	 */
	public void getUserTopicList(final int requestId, final int params, Map<String, String> urlParams, boolean showProgress) {

		// Follows the same flow as getUserReplyList but parses a TopicListBean, skips logging, and
		// uses the overload that also takes an empty String array.
		GameApiClient.request(urlParams, "UserTopicFragment", new VolleyCallbacks.ResponseCallback() {

			@Override
			public void onResponse(Object data) {
				String response = (String) data;
				if (!TextUtils.isEmpty(response)) {
					TopicListBean userInfoResult = parseJsonObject(response, TopicListBean.class);
					if (userInfoResult != null) {
						userInfoResult.setParams(params);
					}
					mIRequestStatusListener.onSuccess(requestId, userInfoResult);
				} else {
					mIRequestStatusListener.onSuccess(requestId, null);
				}
			}

			@Override
			public void onStart() {
				mIRequestStatusListener.onStart(requestId);
			}
		}, new VolleyCallbacks.ErrorCallback() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mIRequestStatusListener.onError(error, requestId);
			}
		}, showProgress,new String[0]);
	}

	/**
	 * 获取用户信息
	 */
	public void getOtherUserInfo(final int requestId, Map<String, String> urlParams, boolean showProgress) {

		// Parses a UserBean; unlike the list calls, no caller value is attached to the result.
		GameApiClient.request(urlParams, "UserCenterActivity", new VolleyCallbacks.ResponseCallback() {

			@Override
			public void onResponse(Object data) {
				String response = (String) data;
				Log.i(tag, "getOtherUserInfo:"+response);
				if (!TextUtils.isEmpty(response)) {
					UserBean userInfoResult = parseJsonObject(response, UserBean.class);
					mIRequestStatusListener.onSuccess(requestId, userInfoResult);
				} else {
					mIRequestStatusListener.onSuccess(requestId, null);
				}
			}

			@Override
			public void onStart() {
				mIRequestStatusListener.onStart(requestId);
			}
		}, new VolleyCallbacks.ErrorCallback() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mIRequestStatusListener.onError(error, requestId);
			}
		}, showProgress,new String[]{});
	}
	/**
	 * 获取用户信息
	 */
	public void getOtherUserInfoWithUrl(final int requestId, Map<String, String> urlParams, boolean showProgress) {

		// Same handling as getOtherUserInfo, but the request is sent to the url ApiConfig.BASE_URL.
		GameApiClient.request(urlParams, "UserCenterActivity", new VolleyCallbacks.ResponseCallback() {

			@Override
			public void onResponse(Object data) {
				String response = (String) data;
				Log.i(tag, "getOtherUserInfo:"+response);
				if (!TextUtils.isEmpty(response)) {
					UserBean userInfoResult = parseJsonObject(response, UserBean.class);
					mIRequestStatusListener.onSuccess(requestId, userInfoResult);
				} else {
					mIRequestStatusListener.onSuccess(requestId, null);
				}
			}

			@Override
			public void onStart() {
				mIRequestStatusListener.onStart(requestId);
			}
		}, new VolleyCallbacks.ErrorCallback() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mIRequestStatusListener.onError(error, requestId);
			}
		}, showProgress, ApiConfig.BASE_URL, new String[]{});
	}

	/**
	 * 获取用户动态列表
	 */
	public void getUserDynamicList(HashMap<String, String> params, final int requestId, boolean showProgress) {
		// Mutates the caller's map: adds the followed games from getAttentionGame and sets api to
		// dynamic.userdynamiclist, replacing any earlier values.
		params.put("params[games]", getAttentionGame());
		params.put("api", "dynamic.userdynamiclist");
		
		GameApiClient.request(params, "UserCenterActivity", new VolleyCallbacks.ResponseCallback() {

			@Override
			public void onResponse(Object data) {
				String response = (String) data;
				// Unlike the other methods, this one does not check for an empty body; the
				// response goes straight to parseJsonObject, and whatever it returns is delivered.
				FeedsListBean feedsResult = parseJsonObject(response, FeedsListBean.class);
				mIRequestStatusListener.onSuccess(requestId, feedsResult);
			}

			@Override
			public void onStart() {
				mIRequestStatusListener.onStart(requestId);
			}
		}, new VolleyCallbacks.ErrorCallback() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mIRequestStatusListener.onError(error, requestId);
			}
		}, showProgress,new String[]{});
	}

	/**
	 * 关注用户
	 */
	public void sendAttentionOperate(final int requestId, Map<String, String> urlParams) {

		// Uses the request overload with no showProgress flag and no trailing arguments.
		GameApiClient.request(urlParams, "UserCenterActivity", new VolleyCallbacks.ResponseCallback() {

			@Override
			public void onResponse(Object data) {
				String response = (String) data;
				Log.i(tag, "sendAttentionOperate:"+response);
				if (!TextUtils.isEmpty(response)) {
					BooleanBean feedsResult = parseJsonObject(response, BooleanBean.class);
					mIRequestStatusListener.onSuccess(requestId, feedsResult);
				} else {
					mIRequestStatusListener.onSuccess(requestId, null);
				}
			}

			@Override
			public void onStart() {
				mIRequestStatusListener.onStart(requestId);
			}
		}, new VolleyCallbacks.ErrorCallback() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mIRequestStatusListener.onError(error, requestId);
			}
		});
	}

	/**
	 * 列入黑名单
	 */
	public void sendBlackListOpetation(final int requestId, Map<String, String> urlParams) {

		// Follows the same pattern but parses a ResponseBean, using the overload that takes only
		// an empty String array after the callbacks.
		GameApiClient.request(urlParams, "UserCenterActivity", new VolleyCallbacks.ResponseCallback() {

			@Override
			public void onResponse(Object data) {
				String response = (String) data;
				Log.i(tag, "sendBlackListOpetation:"+response);
				if (!TextUtils.isEmpty(response)) {
					ResponseBean feedsResult = parseJsonObject(response, ResponseBean.class);
					mIRequestStatusListener.onSuccess(requestId, feedsResult);
				} else {
					mIRequestStatusListener.onSuccess(requestId, null);
				}
			}

			@Override
			public void onStart() {
				mIRequestStatusListener.onStart(requestId);
			}
		}, new VolleyCallbacks.ErrorCallback() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mIRequestStatusListener.onError(error, requestId);
			}
		},new String[0]);
	}
}
