/*
 * Caches findViewById results per root view in a SparseArray kept in the root's tag, so repeated
 * lookups in one item view skip the tree search. The root's tag must be unset or already hold that
 * SparseArray; any other tag object makes the cast throw.
 */
package com.evvenix;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class ViewFinder {

    public static <T extends View> T getCachedView(View root, int resId) {
        SparseArray<View> cache = (SparseArray<View>) root.getTag();
        if (cache == null) {
            cache = new SparseArray<>();
            root.setTag(cache);
        }
        View view = cache.get(resId);
        if (view == null) {
            view = root.findViewById(resId);
            cache.put(resId, view);
        }
        return (T) view;
    }

    public static <T extends View> T getCachedViewWithWidth(View root, int resId, int width) {
        SparseArray<View> cache = (SparseArray<View>) root.getTag();
        if (cache == null) {
            cache = new SparseArray<>();
            root.setTag(cache);
        }
        View view = cache.get(resId);
        if (view == null) {
            view = root.findViewById(resId);
            // The width is applied only on the first lookup of an id. Later calls return the
            // cached view unchanged, whatever width they pass.
            if (width > 0) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = width;
                view.setLayoutParams(params);
            }
            cache.put(resId, view);
        }
        return (T) view;
    }

}
