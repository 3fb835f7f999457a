package com.evvenix.module.sns.tim.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the loudness of a running voice recording as a row of bars, polled from the recorder's
 * maximum amplitude while started. Visible only between start and stop.
 */
public class RecordingIndicator extends View {

    /**
     * 刷新间隔(毫秒)
     */
    private static final int REFRESH_INTERVAL = 100;

    private static final int BAR_COUNT = 7;

    /**
     * MediaRecorder.getMaxAmplitude() reports values up to 32767.
     */
    private static final int MAX_AMPLITUDE = 32767;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF bar = new RectF();

    private int color = Color.WHITE;

    private MediaRecorder recorder;

    /**
     * Number of lit bars, 0 to BAR_COUNT.
     */
    private int level;

    private boolean running;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            level = readLevel();
            invalidate();
            postDelayed(this, REFRESH_INTERVAL);
        }
    };

    public RecordingIndicator(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public RecordingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public RecordingIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
    }

    /**
     * Colour of the bars; unlit bars use it at a quarter of its opacity.
     */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /**
     * The recorder whose amplitude is shown. The recording screen sets a new one for every clip.
     */
    public void setRecorder(MediaRecorder recorder) {
        this.recorder = recorder;
    }

    public void start() {
        running = true;
        level = 0;
        setVisibility(VISIBLE);
        removeCallbacks(pollTask);
        post(pollTask);
    }

    /**
     * Hides the view and lets go of the recorder, which the screen releases after stopping.
     */
    public void stop() {
        running = false;
        removeCallbacks(pollTask);
        recorder = null;
        level = 0;
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(pollTask);
        super.onDetachedFromWindow();
    }

    /**
     * A recorder that is not recording (not yet started, or already released) throws; that reads
     * as silence.
     */
    private int readLevel() {
        if (recorder == null) {
            return 0;
        }
        try {
            int amplitude = recorder.getMaxAmplitude();
            return Math.min(BAR_COUNT, (int) Math.ceil(amplitude * (double) BAR_COUNT / MAX_AMPLITUDE));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Bars stand side by side from left to right, each taller than the one before, lit up to the
     * current level.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float slot = width / (float) BAR_COUNT;
        float gap = slot / 4;
        float radius = gap / 2;
        for (int i = 0; i < BAR_COUNT; i++) {
            float barHeight = height * (i + 1) / (float) BAR_COUNT;
            float left = getPaddingLeft() + i * slot + gap / 2;
            float bottom = getPaddingTop() + height;
            bar.set(left, bottom - barHeight, left + slot - gap, bottom);
            if (i < level) {
                paint.setColor(color);
            } else {
                paint.setColor(Color.argb(Color.alpha(color) / 4, Color.red(color), Color.green(color), Color.blue(color)));
            }
            canvas.drawRoundRect(bar, radius, radius, paint);
        }
    }
}
