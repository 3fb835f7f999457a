/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): DanmakuTimer, the
 * current time of the danmaku timeline.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;

    /**
     * Moves the timer to time and returns how far it moved.
     */
    public long update(long time) {
        long elapsed = time - currMillisecond;
        currMillisecond = time;
        return elapsed;
    }
}
