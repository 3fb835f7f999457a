/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry), under the
 * obfuscated names the app uses: a.f is the danmaku view (IDanmakuView, as DanmakuView). It keeps
 * the added items, runs the prepared callback, keeps the danmaku clock and draws the items on screen
 * as text scrolling from right to left. Member names: a(callback) = setCallback,
 * a(parser, context) = prepare, a(boolean) = enableDanmakuDrawingCache, j() = start, p() = show,
 * q() = hide, n() = release, g() = getCurrentTime, a(item) = addDanmaku,
 * a(item, remeasure) = invalidateDanmaku.
 */
package master.flame.danmaku.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.IdentityHashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.a.a_2;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.d;
import master.flame.danmaku.danmaku.model.l;

public class f extends View {
    private final c mHandler;
    private final d mDanmakus = new d();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DanmakuContext mContext;
    private boolean mShown = true;
    private boolean mReleased;
    /**
     * The line each item on screen was given when it first appeared.
     */
    private final Map<master.flame.danmaku.danmaku.model.c, Integer> mItemLines = new IdentityHashMap<>();
    private int mNextLine;

    public f(Context context) {
        this(context, null);
    }

    public f(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new c(Looper.getMainLooper(), this);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2);
    }

    public void a(c.a_2 callback) {
        mHandler.setCallback(callback);
    }

    /**
     * Takes the parser's items and the drawing settings; the prepared callback follows.
     */
    public void a(a_2 parser, DanmakuContext context) {
        mContext = context;
        l parsed = parser.getDanmakus();
        for (master.flame.danmaku.danmaku.model.c item : parsed.getItems()) {
            mDanmakus.addItem(item);
        }
        mHandler.prepare();
    }

    public void a(boolean enableDrawingCache) {
        setLayerType(enableDrawingCache ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
    }

    public void j() {
        mHandler.start();
    }

    public void p() {
        mShown = true;
        setVisibility(View.VISIBLE);
        mHandler.requestFrame();
    }

    public void q() {
        mShown = false;
        setVisibility(View.INVISIBLE);
    }

    public void n() {
        mReleased = true;
        mHandler.quit();
        mDanmakus.clear();
        mItemLines.clear();
        postInvalidate();
    }

    public long g() {
        return mHandler.getCurrentTime();
    }

    /**
     * With duplicate merging on, an item whose text is already on screen is dropped. May be
     * called from any thread.
     */
    public void a(master.flame.danmaku.danmaku.model.c item) {
        if (mReleased || item == null) {
            return;
        }
        if (mContext != null && mContext.isDuplicateMergingEnabled()) {
            long now = g();
            for (master.flame.danmaku.danmaku.model.c other : mDanmakus.getItems()) {
                if (other.isShownAt(now) && TextUtils.equals(other.m, item.m)) {
                    return;
                }
            }
        }
        mDanmakus.addItem(item);
        mHandler.requestFrame();
    }

    public void a(master.flame.danmaku.danmaku.model.c item, boolean remeasure) {
        if (item == null) {
            return;
        }
        if (remeasure) {
            item.paintWidth = -1;
        }
        postInvalidate();
    }

    /**
     * Called by the clock for each frame: drops the items whose time is over and redraws.
     * Returns whether items remain to be drawn.
     */
    boolean drawFrame(long time) {
        for (master.flame.danmaku.danmaku.model.c item : mDanmakus.getItems()) {
            if (item.isTimeOut(time)) {
                mDanmakus.removeItem(item);
                mItemLines.remove(item);
            }
        }
        invalidate();
        return !mDanmakus.isEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mShown || mReleased || getWidth() == 0) {
            return;
        }
        long now = g();
        int maxLines = mContext != null ? mContext.getMaximumLines(master.flame.danmaku.danmaku.model.c.TYPE_SCROLL_RL) : 0;
        boolean preventOverlap = mContext != null && mContext.isPreventOverlapping(master.flame.danmaku.danmaku.model.c.TYPE_SCROLL_RL);
        for (master.flame.danmaku.danmaku.model.c item : mDanmakus.getItems()) {
            if (item.getType() != master.flame.danmaku.danmaku.model.c.TYPE_SCROLL_RL || !item.isShownAt(now) || TextUtils.isEmpty(item.m)) {
                continue;
            }
            mPaint.setTextSize(item.u > 0 ? item.u : 36);
            String text = item.m.toString();
            if (item.paintWidth < 0) {
                item.paintWidth = mPaint.measureText(text) + 2 * item.w;
            }
            float progress = (float) (now - item.l) / item.A.value;
            float x = getWidth() - progress * (getWidth() + item.paintWidth);
            float lineHeight = mPaint.getFontSpacing() + 2 * item.w;
            Integer line = mItemLines.get(item);
            if (line == null) {
                line = pickLine(item, now, x, maxLines, preventOverlap, (int) (getHeight() / lineHeight));
                if (line < 0) {
                    // No free line: the item is skipped this frame and tried again on the next.
                    continue;
                }
                mItemLines.put(item, line);
            }
            float top = line * lineHeight;
            applyStyle(item);
            canvas.drawText(text, x + item.w, top + item.w - mPaint.ascent(), mPaint);
            if (mContext != null && mContext.getDanmakuStyle() == DanmakuContext.DANMAKU_STYLE_STROKEN) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(item.p);
                canvas.drawText(text, x + item.w, top + item.w - mPaint.ascent(), mPaint);
            }
            if (item.v != 0) {
                mBorderPaint.setColor(item.v);
                canvas.drawRect(x, top, x + item.paintWidth, top + lineHeight, mBorderPaint);
            }
            if (!item.shown) {
                item.shown = true;
                mHandler.notifyShown(item);
            }
        }
    }

    private void applyStyle(master.flame.danmaku.danmaku.model.c item) {
        mPaint.clearShadowLayer();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(item.p);
        if (mContext == null) {
            return;
        }
        if (mContext.getDanmakuStyle() == DanmakuContext.DANMAKU_STYLE_SHADOW) {
            mPaint.setShadowLayer(Math.max(mContext.getDanmakuStyleValue(), 1f), 0, 0, 0xFF000000);
        } else if (mContext.getDanmakuStyle() == DanmakuContext.DANMAKU_STYLE_STROKEN) {
            // The outline is drawn first; the caller then fills the text over it.
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(Math.max(mContext.getDanmakuStyleValue(), 1f));
            mPaint.setColor(0xFF000000);
        }
    }

    /**
     * When overlapping is prevented, the first line on which every earlier item has fully come in
     * from the right edge; otherwise the lines are used in turn. -1 when no line is free, unless
     * the item has a priority above 0, which then takes the first line.
     */
    private int pickLine(master.flame.danmaku.danmaku.model.c item, long now, float x, int maxLines, boolean preventOverlap, int fitLines) {
        int lines = Math.max(fitLines, 1);
        if (maxLines > 0) {
            lines = Math.min(maxLines, lines);
        }
        if (!preventOverlap) {
            return mNextLine++ % lines;
        }
        for (int i = 0; i < lines; i++) {
            boolean free = true;
            for (Map.Entry<master.flame.danmaku.danmaku.model.c, Integer> entry : mItemLines.entrySet()) {
                master.flame.danmaku.danmaku.model.c other = entry.getKey();
                if (entry.getValue() != i || !other.isShownAt(now)) {
                    continue;
                }
                float otherRight = getWidth() - (float) (now - other.l) / other.A.value * (getWidth() + other.paintWidth) + other.paintWidth;
                if (otherRight >= x) {
                    free = false;
                    break;
                }
            }
            if (free) {
                return i;
            }
        }
        return item.x > 0 ? 0 : -1;
    }
}
