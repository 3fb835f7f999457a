/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry), under the
 * obfuscated names the app uses: model.c is BaseDanmaku, one danmaku item. The one-letter fields are
 * the ones the app sets; paintWidth and shown are kept by the renderer (master.flame.danmaku.a.f).
 */
package master.flame.danmaku.danmaku.model;

public class c {
    /**
     * A danmaku scrolling from right to left.
     */
    public static final int TYPE_SCROLL_RL = 1;

    /**
     * Start time on the danmaku timeline, in ms.
     */
    public long l;
    /**
     * Text.
     */
    public CharSequence m;
    /**
     * Text colour.
     */
    public int p;
    /**
     * Text size in px.
     */
    public float u;
    /**
     * Border colour; 0 draws no border.
     */
    public int v;
    /**
     * Padding between the text and its border, in px.
     */
    public int w;
    /**
     * Priority; an item above 0 is drawn even when its lines are full.
     */
    public byte x;
    /**
     * How long the item stays on screen.
     */
    public f A;
    /**
     * Whether the item was sent live (not loaded from a history).
     */
    public boolean F;

    /**
     * Width of the text as last measured by the renderer; -1 until measured.
     */
    public float paintWidth = -1;
    /**
     * Set once the item has been on screen.
     */
    public boolean shown;

    private final int type;

    public c(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Whether the item is on screen at time.
     */
    public boolean isShownAt(long time) {
        return A != null && time >= l && time < l + A.value;
    }

    public boolean isTimeOut(long time) {
        return A == null || time >= l + A.value;
    }
}
