/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): Duration, how long a
 * danmaku stays on screen.
 */
package master.flame.danmaku.danmaku.model;

public class Duration {
    public long value;

    public Duration(long initValue) {
        this.value = initValue;
    }
}
