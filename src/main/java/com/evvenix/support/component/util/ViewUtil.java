/*
 * Finds a view by id in an activity, cast to whatever view type the caller assigns.
 */
package com.evvenix.support.component.util;

import android.app.Activity;
import android.view.View;

/**
 * 视图查找。
 */
public class ViewUtil {

    /**
     * 按 id 查找页面里的视图，返回值直接是调用处需要的类型。
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
