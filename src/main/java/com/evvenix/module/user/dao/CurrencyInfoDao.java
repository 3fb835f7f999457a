/*
 * Fetches the player's coin information with the "coins.info" call and passes the parsed
 * CurrencyInfoBean to the listener inherited from BaseDao, together with the caller's requestCode.
 */
package com.evvenix.module.user.dao;

import com.evvenix.base.ApiConfig;
import com.evvenix.module.user.bean.CurrencyInfoBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.Response;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;

/**
 * 玩家游币信息Dao
 */
public class CurrencyInfoDao extends BaseDao{
	
    /**
     * 获取游币信息
     */
	public void loadCurrencyInfo(final int requestCode, String tag, boolean shouldFront) {
		// A fresh map is built here, so unlike the other DAOs this one changes no map owned by the
		// caller.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("api", "coins.info");
		GameApiClient.sendRequest(params, tag, new Response.Listener() {

            // Left empty, so the listener gets no onStart for this request and callers should not
            // wait for one.
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(Object response) {
                String s = (String) response;
                CurrencyInfoBean bean = parseJsonObject(s, CurrencyInfoBean.class);
                mIRequestStatusListener.onSuccess(requestCode, bean);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIRequestStatusListener.onError(error, requestCode);
            }

        }, shouldFront, ApiConfig.BASE_URL, new String[0]);
	}
}
