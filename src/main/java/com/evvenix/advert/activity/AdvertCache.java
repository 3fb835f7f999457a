/*
 * Caches adverts per group in SharedPreferences as a JSON list of key/value pairs stored under the
 * "data" key. The list holds at most ten entries, with the oldest at the front. saveAdvert appends
 * a pair or moves a matching one to the end, evicting the first entry when the list is full.
 * loadAdvert walks the list from the newest end, drops expired entries and returns the first live
 * advert whose image is already cached on disk. Image files are cleared through AdvertPicCache
 * once no remaining entry key contains their URL, and several steps are posted to a Handler on the
 * calling thread.
 */
package com.evvenix.advert.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.evvenix.advert.model.AdvertBlock;
import com.evvenix.advert.model.AdvertImage;
import com.evvenix.advert.model.AdvertInfo;
import com.evvenix.advert.model.AdvertItemList;
import com.evvenix.advert.model.AdvertPair;
import com.evvenix.advert.model.AdvertResponse;
import com.evvenix.support.component.html.TextUtil;
import com.evvenix.support.component.util.Logger;
import com.evvenix.base.AppContext;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class AdvertCache {
    /**
     * Upper bound on stored pairs; once it is reached, saveAdvert evicts the entry at index 0
     * before appending.
     */
    private static final int MAX_CACHE_SIZE = 10;
    private static final String KEY_DATA = "data";
    /**
     * Read once at class load; saveAdvertAsync and loadAdvert return early when it is null.
     */
    private static Context appContext = AppContext.getInstance().getContext();

    public static void saveAdvertAsync(final String group,
            final String url, final String advert) {
        if (null == appContext || TextUtil.isEmpty(group)
                || TextUtil.isEmpty(url)) {
            return;
        }

        // A Handler built without a Looper binds to the calling thread's Looper, so the save runs
        // later on this same thread, not in the background, and any failure is only logged.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    saveAdvert(group, url, advert);
                } catch (Exception e) {
                    Logger.error("");
                }
            }
        });
    }

    /**
     * Reads the group's stored list, folds in the new pair and writes the list back with apply(),
     * which updates memory at once and disk asynchronously.
     */
    public static void saveAdvert(String group, String url,
            String advert) {
        final SharedPreferences prefs = appContext.getSharedPreferences(group,
                Context.MODE_PRIVATE);
        AdvertItemList items;
        List<AdvertPair> itemList;
        String json = prefs.getString(KEY_DATA, "");
        // A missing value and an unparseable value both start an empty list, so corrupt data is
        // replaced on this write.
        if (!TextUtil.isEmpty(json)) {
            try {
                items = JSON.parseObject(json, AdvertItemList.class);
                itemList = items.getItems();
            } catch (Exception e) {
                items = new AdvertItemList();
                itemList = new ArrayList<AdvertPair>();
                items.setItems(itemList);
            }
        } else {
            items = new AdvertItemList();
            itemList = new ArrayList<AdvertPair>();
            items.setItems(itemList);
        }

        AdvertPair target = new AdvertPair();
        target.setKey(url);
        target.setValue(advert);
        if (itemList.size() == 0) {
            itemList.add(target);
        } else {
            AdvertPair duplicate = null;
            for (AdvertPair item : itemList) {
                // Duplicates are matched on the value only; an empty advert never matches, so it
                // is handled as a new entry.
                if (!TextUtil.isEmpty(advert) && advert.equals(item.getValue())) {
                    duplicate = item;
                    break;
                }
            }
            // A matching entry is moved to the end so it is evicted last. Example: with entries A
            // to J filling all ten places and an unmatched K, A is removed, K is appended, then
            // A's images are cleaned up.
            if (duplicate != null) {
                itemList.remove(duplicate);
                itemList.add(target);
            } else if (itemList.size() < MAX_CACHE_SIZE) {
                itemList.add(target);
            } else {
                AdvertPair removed = itemList.get(0);
                itemList.remove(removed);
                itemList.add(target);
                // Runs after the removal, so the evicted entry's images survive only if a
                // remaining key still contains their URL.
                removeAdvertImages(removed, itemList);
            }
        }
        
        if (null != itemList && itemList.size() > 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_DATA, JSON.toJSONString(items));
            editor.apply();
        }
    }

    /**
     * Returns the newest usable advert for the group, or null when nothing qualifies or any parse
     * fails.
     */
    public static AdvertInfo loadAdvert(String group) {
        if (null == appContext) {
            return null;
        }

        try {
            final SharedPreferences prefs = appContext.getSharedPreferences(group,
                    Context.MODE_PRIVATE);
            String json = prefs.getString(KEY_DATA, "");
            if (TextUtil.isEmpty(json)) {
                return null;
            }
            final AdvertItemList stored = JSON.parseObject(json, AdvertItemList.class);
            final List<AdvertPair> items = stored.getItems();
            if (items == null || items.size() == 0) {
                return null;
            }
            boolean needRemove = false;
            AdvertInfo ret;
            // Walks from the end, where the newest entries sit, so removing index i does not shift
            // the entries still to be visited.
            for (int i = items.size() - 1; i >= 0; i--) {
                final AdvertPair item = items.get(i);
                AdvertResponse tmp = JSON.parseObject(item.getKey(), AdvertResponse.class);
                // Only the first advert of each stored response is considered.
                ret = tmp.getAdverts().get(0);
                boolean expired = isExpired(ret);
                // An entry that is live but has no decodable cached image is skipped and kept, so
                // it can be served later.
                if (!expired && hasCachedImage(ret)) {
                    // Expired entries dropped earlier in this walk are saved before the advert is
                    // returned.
                    if (needRemove) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(KEY_DATA, JSON.toJSONString(stored));
                        editor.apply();
                    }
                    return ret;
                } else if (expired) {
                    // The adverts are stored in time sequence order(new advert
                    // at last).
                    needRemove = true;
                    items.remove(i);
                    // The expired pair is already gone from items here, so its images are deleted
                    // unless a surviving key mentions them.
                    deleteUnusedImages(ret, items);
                }
            }

            // When no advert was returned, the pruned list is still saved, but the write is
            // deferred through a Handler on this thread.
            if (needRemove) {
                Handler handler = new Handler();
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(KEY_DATA, JSON.toJSONString(stored));
                        editor.apply();
                    }
                });
            }
        } catch (Exception e) {
            Logger.error("");
        }
        return null;
    }

    /**
     * Times are in seconds, and endTime is added to beginTime as a duration. Example: begin 1000
     * and end 600 expire once now exceeds 1600. A begin of zero never expires, and a null advert
     * counts as expired.
     */
    public static boolean isExpired(AdvertInfo advertInfo) {
        if (advertInfo == null) {
            return true;
        }

        long begin = advertInfo.getBeginTime();
        if (0 == begin) {
            return false;
        }
        long duration = advertInfo.getEndTime();
        long now = System.currentTimeMillis() / 1000;
        return now > begin + duration;
    }

    /**
     * Returns true as soon as one material's cached file decodes to a bitmap. An OutOfMemoryError
     * while decoding, a null info or any exception gives false.
     */
    public static boolean hasCachedImage(AdvertInfo info) {
        try {
            List<AdvertImage> images = getMaterials(info);
            for (AdvertImage image : images) {
                String path = AdvertPicCache.getCachedPicPath(image
                        .getUrl());
                try {
                    Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path);
                    if (bitmap != null) {
                        return true;
                    }
                } catch (OutOfMemoryError e) {
                    return false;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Reads only the first block, and for slot and group types only their first slot or group. An
     * unknown type gives an empty list, and a null info gives null.
     */
    public static List<AdvertImage> getMaterials(AdvertInfo info) {
        List<AdvertImage> list = null;
        if (info != null) {
            AdvertBlock block = info.getBlocks().get(0);
            String type = block.getType();
            list = new ArrayList<AdvertImage>();
            if (AdvertManager.TYPE_IMAGE.equals(type)) {
                list.addAll(block.getImages());
            } else if (AdvertManager.TYPE_SLOT.equals(type)) {
                list.addAll(block.getSlots().get(0).getImages());
            } else if (AdvertManager.TYPE_GROUP.equals(type)) {
                list.addAll(block.getGroups().get(0).getItems());
            }
        }
        return list;
    }

    /**
     * Deletion is posted to the calling thread's Handler. An image counts as used if any non-null
     * pair key contains its URL as a substring, and only unused images are cleared.
     */
    public static void deleteUnusedImages(final AdvertInfo info,
            final List<AdvertPair> items) {
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    List<AdvertImage> images = getMaterials(info);
                    for (AdvertImage image : images) {
                        String path = image.getUrl();
                        boolean used = false;
                        for (AdvertPair pair : items) {
                            if (pair != null) {
                                String url = pair.getKey();
                                if (!TextUtil.isEmpty(url) && url.contains(path)) {
                                    used = true;
                                    break;
                                }
                            }
                        }
                        if (!used) {
                            AdvertPicCache.clearCachedPic(path);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Parses the pair's key as an AdvertResponse and passes its first advert to
     * deleteUnusedImages; parse failures are swallowed.
     */
    public static void removeAdvertImages(final AdvertPair pair,
            final List<AdvertPair> items) {
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    AdvertInfo tmp = JSON.parseObject(pair.getKey(), AdvertResponse.class).getAdverts().get(0);
                    deleteUnusedImages(tmp, items);
                } catch (Exception e) {
                }
            }
        });
    }
}
