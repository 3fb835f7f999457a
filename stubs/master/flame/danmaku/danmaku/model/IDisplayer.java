/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): IDisplayer,
 * of which only the danmaku style constants are kept.
 */
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    int DANMAKU_STYLE_NONE = 0;
    int DANMAKU_STYLE_SHADOW = 1;
    int DANMAKU_STYLE_STROKEN = 2;
}
