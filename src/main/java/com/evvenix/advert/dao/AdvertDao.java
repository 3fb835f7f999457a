/*
 * Sends advert HTTP requests and reports their results to the inherited mIRequestStatusListener,
 * tagged with the caller's requestCode. Advert-list replies are parsed into AdvertResponse, and
 * reportAdvert then hands the first block's image URLs and the serialized JSON to AdvertPicCache.
 * Plain GET and POST calls go through sendGet and sendPost, which build AdvertHeaderRequest
 * objects and add them to one lazily created static Volley queue. The constructor also reads and
 * caches the WebView user-agent string.
 */
package com.evvenix.advert.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.evvenix.AppHolder;
import com.evvenix.advert.AdvertHeaderRequest;
import com.evvenix.advert.activity.AdvertManager;
import com.evvenix.advert.model.AdvertBlock;
import com.evvenix.advert.model.AdvertImage;
import com.evvenix.advert.model.AdvertInfo;
import com.evvenix.advert.model.AdvertResponse;
import com.evvenix.base.ApiConfig;
import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.volley.GameApiClient;
import com.android.volley.RequestQueue;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class AdvertDao extends BaseDao {
	private Context context;
	public static final String USER_AGENT = "User-Agent";
	private String userAgent = "";
	/**
	 * Shared by every instance and built on first use by getRequestQueue.
	 */
	private static RequestQueue requestQueue = null;

	public AdvertDao(Context context) {
		super();
		this.context = context;
		// Fills the userAgent cache at construction, so later getUserAgent calls return the stored
		// string without creating a WebView.
		getUserAgent();
	}

	public void requestAdvertList(Map map, String type, final int requestCode, final String source) {
		// Writes into the caller's map, so the same map carries the api key into any later use.
		map.put("api", ApiConfig.ADVERT_LIST_API);
		GameApiClient.sendRequest(map, type, new VolleyCallbacks.ResponseCallback() {
			@Override
			public void onResponse(Object response) {
				parseResponse((String) response);
			}

			@Override
			public void onStart() {
				mIRequestStatusListener.onStart(requestCode);
			}

			public void parseResponse(String json) {
				// A non-empty body is parsed and reported before success, so image caching starts
				// before the listener runs. An empty body still counts as success, with a null
				// result, so listeners must handle null.
				if (!TextUtils.isEmpty(json)) {
					AdvertResponse result = parseJsonObject(json, AdvertResponse.class);
					reportAdvert(result, source);
					mIRequestStatusListener.onSuccess(requestCode, result);
					return;
				}

				mIRequestStatusListener.onSuccess(requestCode, null);
			}
		}, new VolleyCallbacks.ErrorCallback() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mIRequestStatusListener.onError(error, requestCode);
			}
		}, false, ApiConfig.ADVERT_REQUEST_URL, new String[0]);
	}


	/**
	 * Only the first advert's first block is read. Any exception inside, such as an empty advert
	 * or block list, is caught, and nothing is cached.
	 */
	public void reportAdvert(AdvertResponse response, String source) {
		try {
			if (response == null || response.getAdverts() == null) {
				return;
			}
			List<AdvertInfo> info = response.getAdverts();
			if (info == null) {
				return;
			}
			AdvertInfo bean = info.get(0);
			// Stamps the first advert with the current time in epoch seconds, for example
			// 1700000000123 ms becomes 1700000000.
			bean.setEndTime(System.currentTimeMillis() / 1000);
			if (bean == null) {
				return;
			}
			AdvertBlock block = bean.getBlocks().get(0);
			String type = block.getType();
			List<AdvertImage> list = new ArrayList<>();
			// The block type picks the image source: the block's own images, the first slot's
			// images, or the first group's items. For any other type the list stays empty.
			if (AdvertManager.BLOCK_TYPE_IMAGE.equals(type)) {
				list.addAll(block.getImages());
			} else if (AdvertManager.BLOCK_TYPE_SLOT.equals(type)) {
				list.addAll(block.getSlots().get(0).getImages());
			} else if (AdvertManager.BLOCK_TYPE_GROUP.equals(type)) {
				list.addAll(block.getGroups().get(0).getItems());
			}

			String advertBean = "";

			String jsonPara = "";

			// Each serialization step has its own catch, so a failure leaves that string empty and
			// caching still goes ahead.
			try {
				advertBean = com.evvenix.advert.activity.AdvertManager.formatBlockJson(com
						.alibaba.fastjson.JSONObject.toJSONString(block));
			} catch (Exception e) {

			}

			try {
				jsonPara = JSONObject.toJSONString(response);
			} catch (Exception e) {

			}

			// Images without a URL are skipped, so only non-empty URLs reach the cache.
			List<String> list2 = new ArrayList<>();
			for (AdvertImage advertImage : list) {
				String url = advertImage.getUrl();
				if (!TextUtils.isEmpty(url)) {
					list2.add(url);
				}
			}

			com.evvenix.advert.activity.AdvertPicCache.cacheImages(list2, source,
					jsonPara, advertBean);
		} catch (Exception e) {
			Log.e("", "");
		}
	}

	/**
	 * Same flow as requestAdvertList, but the body is parsed as BaseBean, there is no caching
	 * step, and the type argument is passed to sendGet.
	 */
	public void requestBean(Map map, Map<String, String> headers, String type, final int requestCode) {
		sendGet(map, headers, AdvertDao.class.getSimpleName(), new VolleyCallbacks.ResponseCallback() {
			@Override
			public void onResponse(Object response) {
				parseResponse((String) response);
			}

			@Override
			public void onStart() {
				mIRequestStatusListener.onStart(requestCode);
			}

			public void parseResponse(String json) {
				if (!TextUtils.isEmpty(json)) {
					BaseBean result = parseJsonObject(json, BaseBean.class);
					mIRequestStatusListener.onSuccess(requestCode, result);
					return;
				}

				mIRequestStatusListener.onSuccess(requestCode, null);
			}
		}, new VolleyCallbacks.ErrorCallback() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mIRequestStatusListener.onError(error, requestCode);
			}
		}, type);
	}


	/**
	 * Mirrors requestBean but sends through sendPost.
	 */
	public void postBean(Map map, Map<String, String> headers, String type, final int requestCode) {
		sendPost(map, headers, AdvertDao.class.getSimpleName(), new VolleyCallbacks.ResponseCallback() {
			@Override
			public void onResponse(Object response) {
				parseResponse((String) response);
			}

			@Override
			public void onStart() {
				mIRequestStatusListener.onStart(requestCode);
			}

			public void parseResponse(String json) {
				if (!TextUtils.isEmpty(json)) {
					BaseBean result = parseJsonObject(json, BaseBean.class);
					mIRequestStatusListener.onSuccess(requestCode, result);
					return;
				}

				mIRequestStatusListener.onSuccess(requestCode, null);
			}
		}, new VolleyCallbacks.ErrorCallback() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mIRequestStatusListener.onError(error, requestCode);
			}
		}, type);
	}

	/**
	 * get请求
	 *
	 * @param para            参数
	 * @param tag             标记
	 * @param listener        请求回调
	 * @param errorListener   请求失败回调
	 * @param type            请求类型
	 */
	public static void sendGet(Map<String, String> para, Map<String, String> headers, String tag,
							   VolleyCallbacks.ResponseCallback<String> listener,
							   VolleyCallbacks.ErrorCallback errorListener, String type) {
		AdvertHeaderRequest request = null;
		NetworkUtil.checkNetwork(AppHolder.getInstance().getContext());
		request = new AdvertHeaderRequest(1, type, listener, errorListener, GameApiClient.buildParams
				(para), AppHolder.getInstance().getContext(),headers );
		// The tag lets Volley's RequestQueue.cancelAll(tag) cancel these requests as a group.
		request.setTag(tag);
		getRequestQueue().add(request);

	}


	/**
	 * post请求
	 *
	 * @param para            参数
	 * @param tag             标记
	 * @param listener        请求回调
	 * @param errorListener   请求失败回调
	 * @param type            请求类型
	 */
	public static void sendPost(Map<String, String> para, Map<String, String> headers, String tag,
								VolleyCallbacks.ResponseCallback<String> listener,
								VolleyCallbacks.ErrorCallback errorListener, String type) {
		AdvertHeaderRequest request = null;
		NetworkUtil.checkNetwork(AppHolder.getInstance().getContext());
		request = new AdvertHeaderRequest(0,
				type, listener, errorListener, GameApiClient.buildParams
				(para), AppHolder.getInstance().getContext(),headers);
		request.setTag(tag);
		getRequestQueue().add(request);

	}

	/**
	 * synchronized, so concurrent first calls build a single queue. If building the HurlStack with
	 * the custom socket factory throws, the default Volley queue is used instead.
	 */
	public synchronized static RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			try {
				HurlStack stack;
				SSLSocketFactory sslSocketFactory = createSocketFactory();
				stack = new HurlStack(null, sslSocketFactory);
				requestQueue = Volley.newRequestQueue(AppHolder.getInstance().getContext(),
						stack);
			} catch (Exception e) {
				requestQueue = Volley.newRequestQueue(AppHolder.getInstance().getContext());
			}

		}
		return requestQueue;
	}

	/**
	 * Returns null if the TLS context can't be created or initialized.
	 */
	private static SSLSocketFactory createSocketFactory() {
		SSLSocketFactory ssfFactory = null;

		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// 使用系统默认的证书校验
			sc.init(null, null, new SecureRandom());
			ssfFactory = sc.getSocketFactory();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
		}

		return ssfFactory;
	}

	/**
	 * Builds a throwaway WebView only while the cached value is empty, reads its default
	 * user-agent and destroys it. It returns an empty string when there is no context or the
	 * WebView fails.
	 */
	public String getUserAgent() {
		if (TextUtils.isEmpty(userAgent)) {
			try {
				if (context == null) {
					return "";
				}
				WebView webView = new WebView(context);
				webView.layout(0, 0, 0, 0);
				WebSettings webSettings = webView.getSettings();
				userAgent = webSettings.getUserAgentString();
				webView.destroy();
			} catch (Exception e) {
			}
		}
		return userAgent;
	}
}
