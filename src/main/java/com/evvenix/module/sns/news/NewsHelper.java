/*
 * Lazily creates one shared instance on first request and hands it out after that; reset and
 * attach do nothing.
 */
package com.evvenix.module.sns.news;

import android.content.Context;

public class NewsHelper {

	private static NewsHelper instance;

    public static synchronized NewsHelper getInstance() {
        if (instance == null) {
            instance = new NewsHelper();
        }
        return instance;
    }

    private NewsHelper() {
    }

    public void reset() {
    }

    public void attach(Context context) {
    }
}
