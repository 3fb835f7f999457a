package com.evvenix.advert.activity;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.evvenix.advert.dao.AdvertDao;
import com.evvenix.advert.model.AdvertImage;
import com.evvenix.advert.model.AdvertInfo;
import com.evvenix.base.OnStateChangeListener;
import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's adverts: at start the advert server's lists of the places (splash, video) are
 * fetched and their material cached (AdvertDao, AdvertPicCache, AdvertCache); the first screen of
 * a launch shows the cached splash advert over itself (SplashAdvertView).
 */
public class AdvertManager {

    /** Material block types (AdvertBlock.getType). */
    public static final String BLOCK_TYPE_IMAGE = "image";
    public static final String BLOCK_TYPE_SLOT = "slot";
    public static final String BLOCK_TYPE_GROUP = "group";
    public static final String TYPE_IMAGE = BLOCK_TYPE_IMAGE;
    public static final String TYPE_SLOT = BLOCK_TYPE_SLOT;
    public static final String TYPE_GROUP = BLOCK_TYPE_GROUP;

    /** The places adverts show in; each is also the group its adverts are cached under. */
    public static final String POSITION_SPLASH = "splash";
    public static final String POSITION_VIDEO = "video";

    private static final String TAG = "AdvertManager";

    /**
     * A material block as compact JSON with its fields in a fixed order, so the same material
     * always gives the same text; text that is no JSON object comes back as it is.
     */
    public static String formatBlockJson(String blockJson) {
        try {
            return JSON.toJSONString(JSON.parseObject(blockJson), SerializerFeature.MapSortField,
                    SerializerFeature.SortField);
        } catch (Exception e) {
            return blockJson;
        }
    }

    /**
     * Asks the advert server for the adverts of each place; the first advert of a place is cached
     * with its material for the next show.
     */
    public static void requestAdverts(Context context) {
        ResponseListener ignored = new ResponseListener() {
            @Override
            public void onStart(int requestCode) {
            }

            @Override
            public void onSuccess(int requestCode, BaseBean result) {
            }

            @Override
            public void onError(VolleyError error, int requestCode) {
            }
        };
        String[] positions = {POSITION_SPLASH, POSITION_VIDEO};
        for (int i = 0; i < positions.length; i++) {
            AdvertDao dao = new AdvertDao(context);
            dao.setListener(ignored);
            Map<String, String> params = new HashMap<String, String>();
            params.put("params[position]", positions[i]);
            dao.requestAdvertList(params, TAG, i, positions[i]);
        }
    }

    /**
     * Shows the cached splash advert over activity; activity.advertShowFinsh(hasAd) tells when it
     * ended (at once with false when no advert or no material is cached).
     */
    public static void showSplash(final BaseActivity activity) {
        AdvertInfo advert = AdvertCache.loadAdvert(POSITION_SPLASH);
        String path = cachedMaterial(advert);
        if (path == null) {
            activity.advertShowFinsh(false);
            return;
        }
        final boolean[] shown = {false};
        new SplashAdvertView(activity, advert).show(path, new OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean start) {
                // the view answers during show() when it could not show the advert
                activity.advertShowFinsh(shown[0]);
            }
        });
        shown[0] = true;
    }

    /**
     * The file of the first cached image of the advert, or null.
     */
    public static String cachedMaterial(AdvertInfo advert) {
        if (advert == null) {
            return null;
        }
        List<AdvertImage> images = AdvertCache.getMaterials(advert);
        for (AdvertImage image : images) {
            if (!TextUtils.isEmpty(image.getUrl())) {
                String path = AdvertPicCache.getCachedPicPath(image.getUrl());
                if (new File(path).exists()) {
                    return path;
                }
            }
        }
        return null;
    }
}
