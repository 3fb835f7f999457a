/*
 * Shows a remote icon in an ImageView by looking up an id in an id-to-URL map. The map is filled
 * lazily on the first lookup from the UCM config key g_config_icon_url. If that is empty, it falls
 * back to the copy saved in the config_icon_url preferences, and each non-empty UCM value is saved
 * there. An empty or "0" id hides the view and an id with no URL leaves it untouched. A known id
 * is loaded with Universal Image Loader, which shows the view on success and hides it on failure.
 */
package com.evvenix.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.evvenix.support.lib.ucm.UcmManager;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 图标加载器
 */
public class IconLoader {

	private static volatile IconLoader instance;

	public static IconLoader getInstance() {
		if (instance == null) {
			synchronized (IconLoader.class) {
				if (instance == null)
					instance = new IconLoader();
			}
		}
		return instance;
	}


	/**
	 * Once it holds any entry it is never reloaded for the life of the singleton, so later UCM
	 * changes are not picked up; if a load yields nothing, it stays empty and the next lookup
	 * tries again.
	 */
	private Map<String, String> iconUrlCache = new HashMap<String, String>();

	public void loadIcon(final Context context, String queryId, final ImageView imageView) {
		if (imageView == null) {
			return;
		}
		if (TextUtils.isEmpty(queryId) || "0".equals(queryId)) {
			imageView.setVisibility(View.GONE);
		} else {
			String iconUrl = getIconUrl(context, queryId);
			// No URL for this id: the view's current visibility is left unchanged.
			if (TextUtils.isEmpty(iconUrl)) {
				return;
			}
			ImageLoader.getInstance().displayImage(iconUrl, imageView, null, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					imageView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					imageView.setVisibility(View.GONE);
				}
			});
		}
	}

	private String getIconUrl(Context context, String id) {

		// Size 0 covers both "not yet loaded" and "last load produced nothing", so either case
		// reloads.
		if (iconUrlCache != null && iconUrlCache.size() == 0) {
			// 先从UCM配置获取图标地址，取不到再读本地缓存
			SharedPreferences prefs = context.getSharedPreferences("config_icon_url", Context.MODE_PRIVATE);
			String iconJson = UcmManager.getInstance().getConfig("g_config_icon_url");
			if (TextUtils.isEmpty(iconJson)) {
				iconJson = prefs.getString("icon_url", "");
			} else {
				prefs.edit().putString("icon_url", iconJson).commit();
			}
			try {
				if (!TextUtils.isEmpty(iconJson)) {
					// Every top-level value is read with getString, so a flat JSON object is
					// expected; a parse error ends the loop but keeps any entries already added.
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(iconJson);
					Iterator<String> it = jsonObject.keys();
					while (it.hasNext()) {
						String key = it.next();
						String value = jsonObject.getString(key);
						iconUrlCache.put(key, value);
					}
				}
			} catch (Exception e) {

			}
		}

		if (iconUrlCache != null && iconUrlCache.size() > 0) {
			return iconUrlCache.get(id);
		} else {
			return null;
		}
	}
}
