/*
 * Shows a full-screen splash advert as a window laid over the activity and closes it on timeout,
 * on the skip ring or on an advert tap. The constructor reads the splash length from the advert
 * controller. show inflates the layout, decodes the image and, only if that worked, adds the
 * window and starts a Timer that counts down on the UI thread. Timeout, skip and advert taps all
 * end in close, which hides and removes the window, stops the timer, clears the controller's
 * splash-showing flag and reports to the OnStateChangeListener.
 */
package com.evvenix.advert.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvenix.advert.R;
import com.evvenix.advert.model.AdvertInfo;
import com.evvenix.base.AdvertController;
import com.evvenix.base.AppContext;
import com.evvenix.base.OnStateChangeListener;
import com.evvenix.custom.widget.CircleProgressBar;
import com.evvenix.support.component.util.DensityUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SplashAdvertView {

	public static final String TYPE_NONE = "0";
	/**
	 * Matched against AdvertInfo.getJumpType() in the advert tap handler; any other jump type is
	 * handled as a plain click that closes with true after a delay.
	 */
	public static String TYPE_DOWNLOAD = "download";
	public static String TYPE_INNER_URL = "inner_url";

	/**
	 * Created once per instance and discarded in close, so a later show on the same instance finds
	 * it null and takes the failed-load branch.
	 */
	private Timer countdownTimer = new Timer();
	/**
	 * Runs on the Timer's own thread, so each tick is posted to the UI thread, where the progress
	 * bar and close may touch views.
	 */
	private TimerTask countdownTask = new TimerTask() {

		@Override
		public void run() {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Starts at splashTime*20: with the default 3 that is 60 ticks of 50 ms, so
					// zero is reached 3000 ms after the 1300 ms initial delay, about 4.3 s after
					// show.
					remainingTicks--;
					jumpProgressBar.setProgress(remainingTicks);
					if (remainingTicks == 0 && !closed) {
						close(false);
					}
				}
			});
		}
	};
	private View splashView;
	private Activity activity;
	private WindowManager windowManager;
	private ImageView advertImage;
	private RelativeLayout rootLayout;
	private OnStateChangeListener callback;

	/**
	 * closed stops close from running twice; clickable stops a second advert tap while the first
	 * one is still being handled.
	 */
	private boolean closed;
	private boolean clickable;
	private int splashTime = 3;
	private int remainingTicks;
	private AdvertInfo advertItem;
	private AdvertController advertManager;
	private CircleProgressBar jumpProgressBar;

	public SplashAdvertView(Activity activity, AdvertInfo item) {
		this.advertItem = item;
		this.activity = activity;
		advertManager = AppContext.getInstance().getAdvertController();
		if (advertManager != null) {
			// When a controller exists, the configured seconds replace the default of 3 and are
			// also stored on the controller.
			splashTime = advertManager.getIntConfig("f_advert_splash_time");
			advertManager.setSplashTime(splashTime);
		}
	}

	// advertPath 图片地址，callback 关闭时回调
	public void show(String advertPath, OnStateChangeListener callback) {
		clickable = true;
		closed = false;
		// 倒计时每 50 毫秒走一格
		remainingTicks = splashTime * 20;
		splashView = LayoutInflater.from(activity).inflate(
				R.layout.splash_advert_view, null);
		windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		advertImage = (ImageView) splashView
				.findViewById(R.id.advert_content);
		rootLayout = (RelativeLayout) splashView
				.findViewById(R.id.advert_root_view);
		jumpProgressBar = (CircleProgressBar) splashView.findViewById(R.id.advert_jump);
		// The max equals the starting tick count, and each tick sets the progress to the ticks
		// left, so the ring empties as the countdown runs.
		jumpProgressBar.setMax(splashTime * 20);
	    jumpProgressBar.setCircleColor(Color.parseColor("#b3000000"));
	    jumpProgressBar.setText(activity.getResources().getString(R.string.jump));
	    jumpProgressBar.setTextSize(DensityUtils.dip2px(activity, 10));
	    jumpProgressBar.setTextColor(Color.parseColor("#ffffff"));
	    jumpProgressBar.setRingWidth(DensityUtils.dip2px(activity, 2));

		this.callback = callback;
		// Stays null when the file is missing or can't be decoded, or when decoding runs out of
		// memory; a null here sends show to the failure branch.
		Bitmap newBmp = null;
		try {
			newBmp = BitmapFactory.decodeFile(advertPath);
			advertImage.setImageBitmap(newBmp);
		} catch (OutOfMemoryError e) {
		}

		// The window is added only when an image decoded and the timer is still live; otherwise no
		// countdown starts and the listener, if any, gets false at once.
		if (countdownTimer != null && newBmp != null) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			// The flag is set before addView, and close or the failure branch clears it again.
			advertManager.setSplashShowing(true);
			windowManager.addView(splashView, lp);
			rootLayout.setVisibility(View.VISIBLE);
			countdownTimer.schedule(countdownTask, 1300, 50);

		} else {
			if (callback != null) {
				advertManager.setSplashShowing(false);
				callback.onStateChanged(false);
			}
		}

		jumpProgressBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				close(false);
			}
		});
		advertImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// clickable is cleared before any work, so repeated taps during the 500 ms delay
				// don't call handleAdvertClick again.
				if (!clickable) {
					return;
				}

				clickable = false;

				advertManager.handleAdvertClick(activity, advertItem);
				String vDownload = "";
				String imageType = "";
				if (advertItem != null  ) {
					vDownload = advertItem.getJumpType();
					imageType = advertItem.getJumpTarget();
				}

				// Jump types other than download and inner_url close with true after 500 ms. For
				// those two types, a target that canOpenDirectly rejects also closes with true
				// after 500 ms, while an accepted target closes with false at once.
				if (!TYPE_DOWNLOAD.equals(vDownload) && !TYPE_INNER_URL.equals(vDownload)) {
					advertImage.postDelayed(new Runnable() {
						@Override
						public void run() {
							close(true);
							clickable = false;
						}
					}, 500);
				} else {
					if (!AdvertController.canOpenDirectly(imageType)) {
						advertImage.postDelayed(new Runnable() {
							@Override
							public void run() {
								close(true);
								clickable = false;
							}
						}, 500);
					} else {
						close(false);
						clickable = false;
					}
				}
			}
		});
	}



	/**
	 * start is passed to the callback unchanged. Any exception is swallowed, and the callback runs
	 * only on the first call after show.
	 */
	public void close(boolean start) {
		if (closed) {
			return;
		}
		closed = true;
		try {
			if (rootLayout != null && rootLayout.getVisibility() == View.VISIBLE) {
				rootLayout.setVisibility(View.GONE);
			}
			// Cancelling and purging stops any further ticks; nulling the field makes the timer
			// unusable for this instance.
			if (countdownTimer != null) {
				closed = true;
				countdownTimer.cancel();
				countdownTimer.purge();
				countdownTimer = null;
			}
			// The flag is cleared before the callback, so the listener already sees the splash as
			// not showing.
			advertManager.setSplashShowing(false);
			if (callback != null)
				callback.onStateChanged(start);

			// The window is removed last, after the listener has run.
			if (windowManager != null && splashView != null)
				windowManager.removeView(splashView);
		} catch (Exception e) {
		}
	}
}
