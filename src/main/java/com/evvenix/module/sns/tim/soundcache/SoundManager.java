/*
 * Single shared entry point that resolves a voice message element to a local file path. It serves
 * a cached file when one exists and otherwise downloads the bytes through the SDK and caches them.
 * Results arrive through SoundCallback: at once on a cache hit, and later from the SDK callback
 * after a download.
 */
package com.evvenix.module.sns.tim.soundcache;

import android.text.TextUtils;

import com.tencent.TIMSoundElem;
import com.tencent.TIMValueCallBack;

public class SoundManager {
    private static SoundManager instance = null;

    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    private SoundCache cache;

    private SoundManager() {
        cache = new SoundCache();
    }

    /**
     * With a null element or callback, the call returns silently. A null uuid is reported as
     * onFailed with an empty string.
     */
    public void loadSound(final TIMSoundElem elem, final SoundCallback callback) {
        if (elem == null || callback == null) {
            return;
        }
        final String uuid = elem.getUuid();
        if (uuid == null) {
            callback.onFailed("");
            return;
        }
        String path = cache.getCachedPath(uuid);
        if (!TextUtils.isEmpty(path)) {
            callback.onLoaded(elem.getUuid(), path);
            return;
        }
        // On success the bytes are written and the path is read back from the cache, so a failed
        // write is reported as onFailed rather than onLoaded.
        elem.getSound(new TIMValueCallBack<byte[]>() {
            @Override
            public void onError(int i, String s) {
                callback.onFailed(uuid);
            }

            @Override
            public void onSuccess(byte[] bytes) {
                handleData(bytes);
            }

            public void handleData(byte[] bytes) {
                cache.put(uuid, bytes);
                String path = cache.getCachedPath(uuid);
                if (TextUtils.isEmpty(path)) {
                    callback.onFailed(uuid);
                } else {
                    callback.onLoaded(uuid, path);
                }
            }
        });
    }

    public interface SoundCallback {
        public void onLoaded(String uuid, String path);

        public void onFailed(String uuid);
    }
}
