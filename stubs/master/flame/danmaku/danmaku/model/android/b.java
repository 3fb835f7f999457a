/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry), under the
 * obfuscated names the app uses: model.android.b is BaseCacheStuffer, which in the library draws
 * items into cached bitmaps. The renderer stand-in draws directly, so only the nested Proxy type
 * (a_2) is kept: the app declares one, with a(item) = releaseResource and
 * a(item, fromWorkerThread) = prepareDrawing.
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.c;

public abstract class b {

    public static abstract class a_2 {
        public abstract void a(c item, boolean fromWorkerThread);

        public abstract void a(c item);
    }
}
