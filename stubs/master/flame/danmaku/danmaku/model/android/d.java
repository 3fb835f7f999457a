/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry), under the
 * obfuscated names the app uses: model.android.d is Danmakus, the IDanmakus (model.l) kept in time
 * order. Items may be added from any thread.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.c;
import master.flame.danmaku.danmaku.model.l;

public class d implements l {
    private final List<c> items = new ArrayList<>();

    public d() {
    }

    @Override
    public synchronized boolean addItem(c item) {
        if (item == null) {
            return false;
        }
        int index = items.size();
        while (index > 0 && items.get(index - 1).l > item.l) {
            index--;
        }
        items.add(index, item);
        return true;
    }

    @Override
    public synchronized boolean removeItem(c item) {
        return items.remove(item);
    }

    @Override
    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public synchronized void clear() {
        items.clear();
    }

    @Override
    public synchronized List<c> getItems() {
        return new ArrayList<>(items);
    }
}
