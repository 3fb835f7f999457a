/*
 * TextView badge that paints its own rounded, stroked background from a GradientDrawable. Styling
 * comes from the MsgView styleable attributes at construction and later from the setters. Each
 * setter and each layout pass calls updateBackground, which reapplies color, radius and stroke to
 * one shared drawable and installs it. onMeasure can force a square, and onLayout can set the
 * radius to half the height, giving a circle or a pill.
 */
package com.evvenix.base.view.tablayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evvenix.res.R;

public class MsgView extends TextView {
    private Context context;
    /**
     * Reused by every updateBackground call, so style changes mutate the same drawable rather than
     * building a new shape.
     */
    private GradientDrawable backgroundDrawable = new GradientDrawable();

    private int cornerRadius;
    private int strokeWidth;
    private int bgColor;
    private int strokeColor;
    private boolean isRadiusHalfHeight;
    private boolean isWidthHeightEqual;

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attributeSet) {
        // Attributes left out default to 0 or false. A bgColor of 0 is fully transparent, so an
        // unstyled badge draws no fill.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.MsgView);
        bgColor = typedArray.getColor(R.styleable.MsgView_mv_backgroundColor, 0);
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.MsgView_mv_cornerRadius, 0);
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.MsgView_mv_strokeWidth, 0);
        strokeColor = typedArray.getColor(R.styleable.MsgView_mv_strokeColor, 0);
        isRadiusHalfHeight = typedArray.getBoolean(R.styleable.MsgView_mv_isRadiusHalfHeight, false);
        isWidthHeightEqual = typedArray.getBoolean(R.styleable.MsgView_mv_isWidthHeightEqual, false);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Squaring uses the size from the previous layout, so it only takes effect once the view
        // has been laid out; e.g. a 40x18 view is then measured as exactly 40x40.
        if (isWidthHeightEqual() && getWidth() > 0 && getHeight() > 0) {
            int maxValue = Math.max(getWidth(), getHeight());
            int measureSpec = MeasureSpec.makeMeasureSpec(maxValue, MeasureSpec.EXACTLY);
            super.onMeasure(measureSpec, measureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isRadiusHalfHeight()) {
            // The radius follows the current height, e.g. 18 px tall gives 9 px corners, so the
            // short ends become semicircles.
            cornerRadius = getHeight() / 2;
            updateBackground();
        } else {
            updateBackground();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Overrides TextView's handler so the color goes into the shared drawable and keeps the
        // current radius and stroke.
        this.bgColor = color;
        updateBackground();
    }

    //<editor-fold desc="一些设置方法">
    public void setCornerRadius(int cornerRadius) {
        // Both the radius and stroke setters take dp and convert to px, while values read from XML
        // are already px; the getters always return px.
        this.cornerRadius = dp2px(cornerRadius);
        updateBackground();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = dp2px(strokeWidth);
        updateBackground();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        updateBackground();
    }

    public void setRadiusHalfHeight(boolean isRadiusHalfHeight) {
        this.isRadiusHalfHeight = isRadiusHalfHeight;
        updateBackground();
    }

    public void setWidthHeightEqual(boolean isWidthHeightEqual) {
        this.isWidthHeightEqual = isWidthHeightEqual;
        updateBackground();
    }
    //</editor-fold>

    //<editor-fold desc="一些get方法">

    public int getBgColor() {
        return bgColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public boolean isRadiusHalfHeight() {
        return isRadiusHalfHeight;
    }

    public boolean isWidthHeightEqual() {
        return isWidthHeightEqual;
    }
    //</editor-fold>
    protected int dp2px(float dpVal) {
        // Adds 0.5 before truncating to round to the nearest pixel, e.g. 5dp at density 1.5 gives
        // 7.5 + 0.5 = 8 px.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    protected int sp2px(float spVal) {
        return (int) (spVal * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * 使用GradientDrawable绘制背景
     *
     * @param drawableStyle drawableStyle
     * @param bgColor       bgColor
     * @param strokeColor   strokeColor
     */
    private void applyStyle(GradientDrawable drawableStyle, int bgColor, int strokeColor) {
        drawableStyle.setColor(bgColor);
        drawableStyle.setCornerRadius(cornerRadius);
        drawableStyle.setStroke(strokeWidth, strokeColor);
    }

    /**
     * 更新背景
     */
    public void updateBackground() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        applyStyle(backgroundDrawable, bgColor, strokeColor);
        // Only the not-pressed state has an entry, so while the view is pressed the list matches
        // no drawable.
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, backgroundDrawable);
        // setBackground exists from API 16 (JELLY_BEAN); older levels use setBackgroundDrawable
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(stateListDrawable);
        } else {
            setBackgroundDrawable(stateListDrawable);
        }
    }
}
