/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry), under the
 * obfuscated names the app uses: model.f is Duration, how long a danmaku stays on screen.
 */
package master.flame.danmaku.danmaku.model;

public class f {
    public long value;

    public f(long initValue) {
        this.value = initValue;
    }
}
