/*
 * Obtains a server-assigned device id and keeps it in AppHolder and in the default
 * SharedPreferences. init() must run first: it stores the context that requestDeviceId() and
 * getMacAddress() use later, then either loads a saved id or starts a network request. The request
 * sends CPU info, IMEI/IDFA, a MAC address and the operator. On success with code 1000 and a
 * non-empty id, the listener saves the id so later init() calls skip the network. Errors and
 * malformed responses are dropped silently; a retry needs another init() or requestDeviceId()
 * call.
 */
package com.evvenix.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evvenix.AppHolder;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.report.bean.DeviceBean;
import com.evvenix.report.request.DeviceIdRequest;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;

import java.util.HashMap;

/**
 * 设备id管理
 */
public class DeviceIdManager {
	private static final String NETWORK_WIFI = "WIFI";
	private static volatile DeviceIdManager instance;

	/**
	 * Double-checked locking on the volatile field makes concurrent first calls share one
	 * instance.
	 */
	public static DeviceIdManager getInstance() {
		if (instance == null) {
			synchronized (DeviceIdManager.class) {
				if (instance == null) {
					instance = new DeviceIdManager();
				}
			}
		}
		return instance;
	}

	private static final String DEVICE_ID_KEY = "device_id";

	/**
	 * Set by init(); calling requestDeviceId() before init() passes a null context to the helpers
	 * and to the preference write.
	 */
	private Context context;

	public void init(Context context) {
		this.context = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String deviceId = prefs.getString(DEVICE_ID_KEY, null);
		// An absent key and a stored empty string both trigger a fresh fetch.
		if (TextUtils.isEmpty(deviceId)) {
			requestDeviceId();
		} else {
			AppHolder.getInstance().setDeviceId(deviceId);
			AppHolder.getInstance().setDeviceId(deviceId);
		}
	}

	public void requestDeviceId() {
		DeviceIdRequest request = new DeviceIdRequest();
		// 设置监听
		request.setListener(new ResponseListener() {
			@Override
			public void onSuccess(int i, BaseBean baseBean) {
				// Only responses tagged with the request code 1000 passed to request() below are
				// handled.
				if (i == 1000) {
					try {
						// The cast and getters sit inside the try, so a wrong response type or
						// missing data is ignored instead of thrown.
						DeviceBean deviceBean = (DeviceBean) baseBean;
						if (deviceBean != null && deviceBean.getData() != null) {
							String deviceId = deviceBean.getData().getDevice_id();
							if (!TextUtils.isEmpty(deviceId)) {
								// 存储到内存中和本地
								AppHolder.getInstance().setDeviceId(deviceId);
								AppHolder.getInstance().setDeviceId(deviceId);
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
								SharedPreferences.Editor editor = prefs.edit();
								editor.putString(DEVICE_ID_KEY, deviceId);
								// commit() writes synchronously, so the id is on disk before
								// onSuccess returns.
								editor.commit();
							}
						}
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onError(VolleyError volleyError, int i) {
			}

			@Override
			public void onStart(int i) {
			}
		});

		HashMap<String, String> data = new HashMap<String, String>();
		String cpu = BroadcastActions.getCpuInfo();
		String imeiOrIdfa = BroadcastActions.getImei(context);
		String mac = getMacAddress();
		String operator = BroadcastActions.getOperator(context);

		data.put("cpu", cpu);
		data.put("imei_idfa", imeiOrIdfa);
		data.put("mac", mac);
		data.put("operator", operator);

		request.request(1000, data);

	}

	/**
	 * Wi-Fi uses the Wi-Fi MAC (the local MAC when it is the platform's fixed placeholder), any
	 * other non-empty network type uses the local MAC, and an unknown type sends an empty string.
	 */
	private String getMacAddress() {
		String mac = "";
		String networkType = NetworkUtil.getNetworkType(context);
		if (TextUtils.isEmpty(networkType)) {
			mac = "";
		} else if (NETWORK_WIFI.equals(networkType)) {
			mac = BroadcastActions.getWifiMacAddress(context);
			if ("02:00:00:00:00:00".equals(mac)) {
				mac = BroadcastActions.getLocalMacAddress();
			}
		} else {
			mac = BroadcastActions.getLocalMacAddress();
		}
		return mac;
	}
}
