/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry), under the
 * obfuscated names the app uses: danmaku.a.a_2 is parser.BaseDanmakuParser; b() = parse(), which
 * the app overrides to give the initial items.
 */
package master.flame.danmaku.danmaku.a;

import master.flame.danmaku.danmaku.model.android.d;
import master.flame.danmaku.danmaku.model.l;

public abstract class a_2 {
    private l mDanmakus;

    protected abstract l b();

    /**
     * Parses once and keeps the result; a parser that gives nothing yields an empty collection.
     */
    public l getDanmakus() {
        if (mDanmakus == null) {
            mDanmakus = b();
            if (mDanmakus == null) {
                mDanmakus = new d();
            }
        }
        return mDanmakus;
    }
}
