/*
 * Sends a report.add request with module ad and type promotionDownloadConfirm to the report
 * server, then passes the parsed result to the listener inherited from BaseDao, tagged with the
 * caller's request code. The callbacks report start, success or error, so that listener must be
 * set before sendReportParam is called.
 */
package com.evvenix.corelib.dao;

import android.text.TextUtils;

import com.evvenix.base.ApiConfig;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.Map;

public class AppReportDao extends BaseDao {
	private static final String REPORT_MODULE = "ad";
	private static final String REPORT_TYPE = "promotionDownloadConfirm";

	/**
	 * Writes the module, type and api keys into the caller's map, overwriting any values it
	 * already held under those keys.
	 */
	public void sendReportParam(final int requestCode, Map<String, String> paramMap) {
		paramMap.put("module", REPORT_MODULE);
		paramMap.put("type", REPORT_TYPE);
		paramMap.put("api", "report.add");
		GameApiClient.sendPostRequest(paramMap, "app_report", new VolleyCallbacks.ResponseCallback() {

			@Override
			public void onResponse(Object response) {
				this.handleResponse((String) response);
			}

			public void handleResponse(String response) {

				if (!TextUtils.isEmpty(response)) {
					BooleanBean bean = parseJsonObject(response, BooleanBean.class);
					mIRequestStatusListener.onSuccess(requestCode, bean);
				} else {
					// An empty or null body still counts as success, with a null bean.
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
		}, false, ApiConfig.REPORT_SERVER);
	}
}
