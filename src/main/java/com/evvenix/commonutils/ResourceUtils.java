/*
 * Looks up resource IDs in the calling app's package from their names, with one method per
 * resource type. Each method delegates to Resources.getIdentifier.
 */
package com.evvenix.commonutils;

import android.content.Context;

/**
 * 根据资源名获取对应的资源ID
 *
 */

public class ResourceUtils {

    /**
     * 获取Layout ID
     */
    public static int getLayoutId(Context context, String resName) {
        // getIdentifier returns 0 when no resource of that name and type exists. So -1 comes back
        // only when the lookup itself throws, for example on a null context, and callers should
        // check for both values.
        int id = -1;
        try {
            // The type and package arguments apply only when resName is a bare name; a full
            // package:type/entry name overrides them.
            id = context.getResources().getIdentifier(resName, "layout", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 获取String ID
     */
    public static int getStringId(Context context, String resName) {
        int id = -1;
        try {
            id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 获取Drawable ID
     */
    public static int getDrawableId(Context context, String resName) {
        int id = -1;
        try {
            id = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 获取Style ID
     */
    public static int getStyleId(Context context, String resName) {
        int id = -1;
        try {
            id = context.getResources().getIdentifier(resName, "style", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 获取view id
     */
    public static int getViewId(Context context, String resName) {
        int id = -1;
        try {
            // Type "id" finds the view IDs declared in layouts or id resources, the same values
            // that R.id holds.
            id = context.getResources().getIdentifier(resName, "id", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 获取Color ID
     */
    public static int getColorId(Context context, String resName) {
        int id = -1;
        try {
            id = context.getResources().getIdentifier(resName, "color", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

}
