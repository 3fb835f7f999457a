/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): DanmakuView, the
 * danmaku view (an IDanmakuView). It keeps the added items, runs the prepared callback, keeps the
 * danmaku clock and draws the items on screen as text scrolling from right to left.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.IdentityHashMap;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {
    private final DrawHandler mHandler;
    private final Danmakus mDanmakus = new Danmakus();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DanmakuContext mContext;
    private boolean mShown = true;
    private boolean mReleased;
    /**
     * The line each item on screen was given when it first appeared.
     */
    private final Map<BaseDanmaku, Integer> mItemLines = new IdentityHashMap<>();
    private int mNextLine;

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new DrawHandler(Looper.getMainLooper(), this);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        mHandler.setCallback(callback);
    }

    /**
     * Takes the parser's items and the drawing settings; the prepared callback follows.
     */
    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        mContext = context;
        IDanmakus parsed = parser.getDanmakus();
        for (BaseDanmaku item : parsed.getItems()) {
            mDanmakus.addItem(item);
        }
        mHandler.prepare();
    }

    @Override
    public void enableDanmakuDrawingCache(boolean enableDrawingCache) {
        setLayerType(enableDrawingCache ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
    }

    @Override
    public void start() {
        mHandler.start();
    }

    @Override
    public void show() {
        mShown = true;
        setVisibility(View.VISIBLE);
        mHandler.requestFrame();
    }

    @Override
    public void hide() {
        mShown = false;
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void release() {
        mReleased = true;
        mHandler.quit();
        mDanmakus.clear();
        mItemLines.clear();
        postInvalidate();
    }

    @Override
    public long getCurrentTime() {
        return mHandler.getCurrentTime();
    }

    /**
     * With duplicate merging on, an item whose text is already on screen is dropped. May be
     * called from any thread.
     */
    @Override
    public void addDanmaku(BaseDanmaku item) {
        if (mReleased || item == null) {
            return;
        }
        if (mContext != null && mContext.isDuplicateMergingEnabled()) {
            long now = getCurrentTime();
            for (BaseDanmaku other : mDanmakus.getItems()) {
                if (other.isShownAt(now) && TextUtils.equals(other.text, item.text)) {
                    return;
                }
            }
        }
        mDanmakus.addItem(item);
        mHandler.requestFrame();
    }

    @Override
    public void invalidateDanmaku(BaseDanmaku item, boolean remeasure) {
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
    public boolean drawFrame(long time) {
        for (BaseDanmaku item : mDanmakus.getItems()) {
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
        long now = getCurrentTime();
        int maxLines = mContext != null ? mContext.getMaximumLines(BaseDanmaku.TYPE_SCROLL_RL) : 0;
        boolean preventOverlap = mContext != null && mContext.isPreventOverlapping(BaseDanmaku.TYPE_SCROLL_RL);
        for (BaseDanmaku item : mDanmakus.getItems()) {
            if (item.getType() != BaseDanmaku.TYPE_SCROLL_RL || !item.isShownAt(now) || TextUtils.isEmpty(item.text)) {
                continue;
            }
            mPaint.setTextSize(item.textSize > 0 ? item.textSize : 36);
            String text = item.text.toString();
            if (item.paintWidth < 0) {
                item.paintWidth = mPaint.measureText(text) + 2 * item.padding;
            }
            float progress = (float) (now - item.time) / item.duration.value;
            float x = getWidth() - progress * (getWidth() + item.paintWidth);
            float lineHeight = mPaint.getFontSpacing() + 2 * item.padding;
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
            canvas.drawText(text, x + item.padding, top + item.padding - mPaint.ascent(), mPaint);
            if (mContext != null && mContext.getDanmakuStyle() == IDisplayer.DANMAKU_STYLE_STROKEN) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(item.textColor);
                canvas.drawText(text, x + item.padding, top + item.padding - mPaint.ascent(), mPaint);
            }
            if (item.borderColor != 0) {
                mBorderPaint.setColor(item.borderColor);
                canvas.drawRect(x, top, x + item.paintWidth, top + lineHeight, mBorderPaint);
            }
            if (!item.shown) {
                item.shown = true;
                mHandler.notifyShown(item);
            }
        }
    }

    private void applyStyle(BaseDanmaku item) {
        mPaint.clearShadowLayer();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(item.textColor);
        if (mContext == null) {
            return;
        }
        if (mContext.getDanmakuStyle() == IDisplayer.DANMAKU_STYLE_SHADOW) {
            mPaint.setShadowLayer(Math.max(mContext.getDanmakuStyleValue(), 1f), 0, 0, 0xFF000000);
        } else if (mContext.getDanmakuStyle() == IDisplayer.DANMAKU_STYLE_STROKEN) {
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
    private int pickLine(BaseDanmaku item, long now, float x, int maxLines, boolean preventOverlap, int fitLines) {
        int lines = Math.max(fitLines, 1);
        if (maxLines > 0) {
            lines = Math.min(maxLines, lines);
        }
        if (!preventOverlap) {
            return mNextLine++ % lines;
        }
        for (int i = 0; i < lines; i++) {
            boolean free = true;
            for (Map.Entry<BaseDanmaku, Integer> entry : mItemLines.entrySet()) {
                BaseDanmaku other = entry.getKey();
                if (entry.getValue() != i || !other.isShownAt(now)) {
                    continue;
                }
                float otherRight = getWidth() - (float) (now - other.time) / other.duration.value * (getWidth() + other.paintWidth) + other.paintWidth;
                if (otherRight >= x) {
                    free = false;
                    break;
                }
            }
            if (free) {
                return i;
            }
        }
        return item.priority > 0 ? 0 : -1;
    }
}
