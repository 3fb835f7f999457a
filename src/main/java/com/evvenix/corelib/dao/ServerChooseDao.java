/*
 * Requests the game server list and hands the parsed ServerBean to the listener inherited from
 * BaseDao. The request code is echoed on start, success and error, so one listener can tell
 * several requests apart.
 */
package com.evvenix.corelib.dao;

import android.content.Context;
import android.text.TextUtils;

import com.evvenix.bean.ServerBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.Map;

public class ServerChooseDao extends BaseDao {
	private Context mContext;

	public ServerChooseDao(Context context) {
		this.mContext = context;
	}

	public void getServerList(final int requestCode, Map<String, String> paramMap) {
		// Sets the api key in the caller's map before sending, replacing any earlier value.
		paramMap.put("api", "gameserviceinfo.getservicelist");
		GameApiClient.request(paramMap, "ServerChooseActivity", new VolleyCallbacks.ResponseCallback() {
			@Override
			public void onResponse(Object response) {
				this.handleResponse((String) response);

			}

			public void handleResponse(String response) {
				if (!TextUtils.isEmpty(response)) {
					ServerBean bean = parseJsonObject(response, ServerBean.class);
					mIRequestStatusListener.onSuccess(requestCode, bean);
				} else {
					// An empty body is reported as success with a null bean, so listeners must
					// handle null.
					mIRequestStatusListener.onSuccess(requestCode, null);
				}
			}

			@Override
			public void onStart() {
				mIRequestStatusListener.onStart(requestCode);

			}
		}, new VolleyCallbacks.ErrorCallback() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mIRequestStatusListener.onError(error, requestCode);

			}
		});
	}
}
