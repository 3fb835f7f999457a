/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): BaseDanmakuParser;
 * the app overrides parse() to give the initial items.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {
    private IDanmakus mDanmakus;

    protected abstract IDanmakus parse();

    /**
     * Parses once and keeps the result; a parser that gives nothing yields an empty collection.
     */
    public IDanmakus getDanmakus() {
        if (mDanmakus == null) {
            mDanmakus = parse();
            if (mDanmakus == null) {
                mDanmakus = new Danmakus();
            }
        }
        return mDanmakus;
    }
}
