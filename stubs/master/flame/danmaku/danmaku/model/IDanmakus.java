/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): IDanmakus, a
 * collection of danmaku items.
 */
package master.flame.danmaku.danmaku.model;

import java.util.List;

public interface IDanmakus {
    boolean addItem(BaseDanmaku item);

    boolean removeItem(BaseDanmaku item);

    boolean isEmpty();

    void clear();

    /**
     * A copy of the items in time order.
     */
    List<BaseDanmaku> getItems();
}
