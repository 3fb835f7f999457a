/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): the danmaku
 * factory held in DanmakuContext.t. a(type, context) is createDanmaku.
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.c;
import master.flame.danmaku.danmaku.model.f;

public class DanmakuFactory {
    /**
     * How long a scrolling danmaku stays on screen unless the caller sets another duration.
     */
    public static final long DEFAULT_DURATION = 3800;

    /**
     * Only scrolling (right to left) danmaku are drawn by this renderer; other types give null,
     * as the library does for types it cannot create.
     */
    public c a(int type, DanmakuContext context) {
        if (type != c.TYPE_SCROLL_RL) {
            return null;
        }
        c item = new c(type);
        item.A = new f(DEFAULT_DURATION);
        return item;
    }
}
