/*
 * Requests a user's game-binding info and reports through the listener inherited from BaseDao. It
 * calls onStart when the request begins, then onSuccess with a GameBindInfoBean or onError with
 * the Volley error, each tagged with the caller's requestId.
 */
package com.evvenix.module.sns.topic;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.module.user.bean.GameBindInfoBean;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.dao.BaseDao;

import java.util.HashMap;

/**
 * 游戏绑定dao
 */
public class SnsGameBindDao extends BaseDao {

	private String tag = "SnsGameBindDao";
	public SnsGameBindDao(Context context) {

	}

	public void getGameBindData(HashMap<String, String> params, String tag, final int requestId, boolean isshowprogress) {
		// Overwrites any api entry in the caller's map, so the caller sees the change too.
		params.put("api", "user.getgamebindinfo");
		GameApiClient.request(params, tag, new VolleyCallbacks.ResponseCallback() {

			@Override
			public void onResponse(Object data) {
				String response = (String) data;
				Log.i(SnsGameBindDao.this.tag, "getGameBindData:"+response);
				GameBindInfoBean result = new GameBindInfoBean();
				// If parsing throws, the bean is passed on without data; onSuccess runs either
				// way.
				try {
					JSONObject jobj = JSON.parseObject(response);
					result.setData(jobj.getJSONArray("data"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				mIRequestStatusListener.onSuccess(requestId, result);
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
		}, isshowprogress,new String[0]);
	}

}
