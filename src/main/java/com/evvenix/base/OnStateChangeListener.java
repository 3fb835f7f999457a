package com.evvenix.base;

/**
 * isInitSuccess is false when initialisation failed.
 */
public interface OnStateChangeListener {
	void onStateChanged(boolean isInitSuccess);
}
