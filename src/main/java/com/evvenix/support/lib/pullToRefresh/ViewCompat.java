/*
 * Static View helpers: post a runnable after a fixed 16 ms delay, set a background drawable, and
 * apply a layer type, which is only tried on API 11 or newer through a nested holder class.
 */
package com.evvenix.support.lib.pullToRefresh;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class ViewCompat {

	public static void postDelayed(View view, Runnable runnable) {
		view.postDelayed(runnable, 16);
	}

	public static void setBackground(View view, Drawable background) {
		view.setBackgroundDrawable(background);
	}

	public static void setLayerType(View view, int layerType) {
		// Below API 11 the call is skipped and the view's layer type stays unchanged.
		if (Build.VERSION.SDK_INT >= 11) {
			HoneycombCompat.setLayerType(view, layerType);
		}
	}

	@TargetApi(16)
	static class JellyBeanCompat {
	}

	@TargetApi(11)
	static class HoneycombCompat {
		public static void setLayerType(View view, int layerType) {
			view.setLayerType(layerType, null);
		}
	}

}
