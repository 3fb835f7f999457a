package com.evvenix.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evvenix.module.sns.tim.message.EmojiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's emoji set as images for the emoji keyboard of the comment/post toolbar. The codes and
 * their drawables are those of the IM EmojiManager; the map keeps the drawables' order (emoji01,
 * emoji02, ...) so the keyboard pages are stable. Images are decoded once, on first use.
 */
public class EmojiProvider {

    private Map<String, Bitmap> emojiMap;

    public synchronized Map<String, Bitmap> getEmojiMap() {
        if (emojiMap == null) {
            emojiMap = load(AppContext.getInstance().getContext());
        }
        return emojiMap;
    }

    private static Map<String, Bitmap> load(Context context) {
        EmojiManager manager = EmojiManager.getInstance();
        if (manager.emojiMap.isEmpty()) {
            manager.buildPages();
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(manager.emojiMap.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return a.getValue().compareTo(b.getValue());
            }
        });
        Map<String, Bitmap> map = new LinkedHashMap<String, Bitmap>();
        for (Map.Entry<String, Integer> entry : entries) {
            Bitmap bitmap = context == null ? null : BitmapFactory.decodeResource(context.getResources(), entry.getValue());
            if (bitmap != null) {
                map.put(entry.getKey(), bitmap);
            }
        }
        return map;
    }
}
