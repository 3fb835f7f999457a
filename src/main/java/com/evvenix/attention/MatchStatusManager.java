/*
 * Keeps one shared registry that turns match-status notifications into short-lived flags, one per
 * type, and forwards each notification to registered listeners on the main thread.
 * notifyMatchStatus drops events with an empty match id or status, raises the type's flag at once
 * on the calling thread, and then posts delivery to the main looper. A delayed task on the same
 * handler lowers each flag, so isTypeActive tells whether that type was notified within its reset
 * window.
 */
package com.evvenix.attention;

import android.os.Handler;
import android.text.TextUtils;

import com.evvenix.ui.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class MatchStatusManager {

	public static final int TYPE_TWO = 2;
	public static final int TYPE_ONE = 1;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_FOUR = 4;
	public static final int TYPE_FIVE = 5;
	public static final int TYPE_SIX = 6;

	/**
	 * 重置时间间隔为5分钟
	 */
	public static final int LONG_RESET_MS = 5 * 60 * 1000;

	/**
	 * 重置时间间截为1分钟
	 */
	public static final int SHORT_RESET_MS = 60 * 1000;

	public static final int TYPE_1001 = 1001;

	public static final String GAME_CHANGED_ACTION = "game_changed";

	public static final String TYPE_1001_KEY = "1001";

	private static MatchStatusManager instance = null;

	private boolean typeTwoActive = false;
	private boolean typeOneActive = false;
	private boolean typeThreeActive = false;
	private boolean typeFourActive = false;
	private boolean typeFiveActive = false;
	private boolean typeSixActive = false;
	private boolean typeSevenActive = false;
	private boolean type1001Active = false;

	/**
	 * Bound to the application's main looper when the singleton is first built, so listener
	 * delivery and flag resets both run on the main thread. The application context must already
	 * be available at that point.
	 */
	private Handler mainHandler = new Handler(BaseApplication.getAppContext().getMainLooper());

	private MatchStatusManager() {
	}

	public static synchronized MatchStatusManager getInstance() {
		if (instance == null)
			instance = new MatchStatusManager();
		return instance;
	}

	/**
	 * Guarded by the instance lock, which addListener, removeListener and the copy taken during
	 * delivery all hold.
	 */
	private List<MatchStatusListener> listeners = new ArrayList<MatchStatusManager.MatchStatusListener>();

	/**
	 * Null and an already registered listener are ignored, so a listener is called at most once
	 * per notification.
	 */
	public synchronized void addListener(MatchStatusListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(MatchStatusListener listener) {
		if (listener != null && listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	public synchronized void notifyMatchStatus(final int type, final String mid, final String status) {

		if (TextUtils.isEmpty(mid) || TextUtils.isEmpty(status))
			return;

		// Raised before delivery is posted, so a listener that calls isTypeActive for this type
		// during its callback sees true.
		activateType(type);

		mainHandler.post(new Runnable() {
			public void run() {

				// An exception from one listener is printed and ends this delivery, so listeners
				// after it in the copy miss this event.
				try {
					// Copying under the lock lets a listener add or remove listeners inside its
					// callback without disturbing this loop.
					List<MatchStatusListener> snapshot;
					synchronized (MatchStatusManager.this) {
						snapshot = new ArrayList<MatchStatusListener>(listeners);
					}
					for (MatchStatusListener listener : snapshot) {
						listener.onMatchStausChanged(type, mid, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 该type是否仍处于提示后的重置时间内
	 */
	public boolean isTypeActive(int type) {
		// Any type other than 1 to 6 or 1001 reports false.
		boolean active = false;
		switch (type) {
		case TYPE_ONE:
			active = typeOneActive;
			break;
		case MatchStatusManager.TYPE_TWO:
			active = typeTwoActive;
			break;
		case MatchStatusManager.TYPE_THREE:
			active = typeThreeActive;
			break;
		case MatchStatusManager.TYPE_FOUR:
			active = typeFourActive;
			break;
		case MatchStatusManager.TYPE_FIVE:
			active = typeFiveActive;
			break;
		case MatchStatusManager.TYPE_SIX:
			active = typeSixActive;
			break;
		case MatchStatusManager.TYPE_1001:
			active = type1001Active;
			break;
		default:
			active = false;
			break;
		}
		return active;
	}

	/**
	 * Types 5 and 1001 stay active for SHORT_RESET_MS (60000 ms) and the others for LONG_RESET_MS
	 * (300000 ms). For example, type 5 raised at t=0 reads false from t=60000. An unknown type
	 * raises nothing, though it is still delivered to listeners.
	 */
	private void activateType(int type) {
		switch (type) {
		case TYPE_ONE:
			typeOneActive = true;
			// Earlier reset tasks are not removed. If type 1 is notified at t=0 and again at
			// t=240000 ms, the first task still clears the flag at t=300000 ms.
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					typeOneActive = false;
				}
			}, LONG_RESET_MS);
			break;
		case TYPE_TWO:
			typeTwoActive = true;
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					typeTwoActive = false;
				}
			}, LONG_RESET_MS);
			break;
		case TYPE_THREE:
			typeThreeActive = true;
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					typeThreeActive = false;
				}
			}, LONG_RESET_MS);
			break;
		case TYPE_FOUR:
			typeFourActive = true;
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					typeFourActive = false;
				}
			}, LONG_RESET_MS);
			break;
		case TYPE_FIVE:
			typeFiveActive = true;
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					typeFiveActive = false;
				}
			}, SHORT_RESET_MS);
			break;
		case TYPE_SIX:
			typeSixActive = true;
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					typeSixActive = false;
				}
			}, LONG_RESET_MS);
			break;

		case MatchStatusManager.TYPE_1001:
			type1001Active = true;
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					type1001Active = false;
				}
			}, SHORT_RESET_MS);
			break;

		default:
			break;
		}
	}

	public interface MatchStatusListener {
		public void onMatchStausChanged(int type, String mid, String status);
	}
}
