/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): the danmaku
 * factory held in DanmakuContext.mDanmakuFactory.
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.Duration;

public class DanmakuFactory {
    /**
     * How long a scrolling danmaku stays on screen unless the caller sets another duration.
     */
    public static final long DEFAULT_DURATION = 3800;

    /**
     * Only scrolling (right to left) danmaku are drawn by this renderer; other types give null,
     * as the library does for types it cannot create.
     */
    public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
        if (type != BaseDanmaku.TYPE_SCROLL_RL) {
            return null;
        }
        BaseDanmaku item = new BaseDanmaku(type);
        item.duration = new Duration(DEFAULT_DURATION);
        return item;
    }
}
