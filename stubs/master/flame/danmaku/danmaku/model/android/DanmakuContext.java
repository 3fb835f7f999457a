/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): DanmakuContext,
 * the drawing settings.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.IDisplayer;

public class DanmakuContext {
    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    private int mStyle = IDisplayer.DANMAKU_STYLE_NONE;
    private float mStyleValue;
    private boolean mDuplicateMerging;
    private final Map<Integer, Integer> mMaximumLines = new HashMap<>();
    private final Map<Integer, Boolean> mPreventOverlapping = new HashMap<>();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /**
     * For DANMAKU_STYLE_SHADOW the value is the shadow radius, for DANMAKU_STYLE_STROKEN the
     * stroke width, in px.
     */
    public DanmakuContext setDanmakuStyle(int style, float... values) {
        mStyle = style;
        mStyleValue = values != null && values.length > 0 ? values[0] : 0;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        mDuplicateMerging = enabled;
        return this;
    }

    /**
     * Lines per danmaku type; a type without an entry may use every line.
     */
    public DanmakuContext setMaximumLines(Map<Integer, Integer> maxLinesPair) {
        mMaximumLines.clear();
        if (maxLinesPair != null) {
            mMaximumLines.putAll(maxLinesPair);
        }
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> preventPairs) {
        mPreventOverlapping.clear();
        if (preventPairs != null) {
            mPreventOverlapping.putAll(preventPairs);
        }
        return this;
    }

    public int getDanmakuStyle() {
        return mStyle;
    }

    public float getDanmakuStyleValue() {
        return mStyleValue;
    }

    public boolean isDuplicateMergingEnabled() {
        return mDuplicateMerging;
    }

    /**
     * 0 when the type has no limit.
     */
    public int getMaximumLines(int type) {
        Integer lines = mMaximumLines.get(type);
        return lines != null && lines > 0 ? lines : 0;
    }

    public boolean isPreventOverlapping(int type) {
        Boolean prevent = mPreventOverlapping.get(type);
        return prevent != null && prevent;
    }
}
