/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): BaseDanmaku, one
 * danmaku item. The fields up to isLive are the ones the app sets; paintWidth and shown are kept
 * by the renderer (DanmakuView).
 */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
    /**
     * A danmaku scrolling from right to left.
     */
    public static final int TYPE_SCROLL_RL = 1;

    /**
     * Start time on the danmaku timeline, in ms.
     */
    public long time;
    /**
     * Text.
     */
    public CharSequence text;
    /**
     * Text colour.
     */
    public int textColor;
    /**
     * Text size in px.
     */
    public float textSize;
    /**
     * Border colour; 0 draws no border.
     */
    public int borderColor;
    /**
     * Padding between the text and its border, in px.
     */
    public int padding;
    /**
     * Priority; an item above 0 is drawn even when its lines are full.
     */
    public byte priority;
    /**
     * How long the item stays on screen.
     */
    public Duration duration;
    /**
     * Whether the item was sent live (not loaded from a history).
     */
    public boolean isLive;

    /**
     * Width of the text as last measured by the renderer; -1 until measured.
     */
    public float paintWidth = -1;
    /**
     * Set once the item has been on screen.
     */
    public boolean shown;

    private final int type;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Whether the item is on screen at time.
     */
    public boolean isShownAt(long time) {
        return duration != null && time >= this.time && time < this.time + duration.value;
    }

    public boolean isTimeOut(long time) {
        return duration == null || time >= this.time + duration.value;
    }
}
