/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry), under the
 * obfuscated names the app uses: model.l is IDanmakus, a collection of danmaku items.
 */
package master.flame.danmaku.danmaku.model;

import java.util.List;

public interface l {
    boolean addItem(c item);

    boolean removeItem(c item);

    boolean isEmpty();

    void clear();

    /**
     * A copy of the items in time order.
     */
    List<c> getItems();
}
