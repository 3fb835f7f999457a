/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): BaseCacheStuffer,
 * which in the library draws items into cached bitmaps. The renderer stand-in draws directly, so
 * only the nested Proxy type is kept: the app declares one.
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {

    public static abstract class Proxy {
        public abstract void prepareDrawing(BaseDanmaku item, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku item);
    }
}
