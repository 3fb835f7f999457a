/*
 * Runs a countdown whose callbacks arrive through a Handler on the application's main looper.
 * start() records an absolute stop time on the elapsedRealtime clock and posts the first message.
 * Each handled message works out the time left and then either calls onTick and posts itself
 * again, waits out the last partial interval, or calls onFinish. cancel() and the handler both
 * lock the timer instance, so once cancel returns no further tick runs.
 */
package com.evvenix.parser.video;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.evvenix.ui.BaseApplication;

public abstract class DefineCountDownTimer {
    private final long mMillisInFuture;

    private final long mCountdownInterval;

    /**
     * Absolute deadline on the elapsedRealtime clock, set by start and read by every message, so a
     * late message shortens the wait that follows instead of stretching the countdown.
     */
    private long mStopTimeInFuture;

    /**
     * Checked first under the handler's lock, so a message already taken from the queue when
     * cancel runs still stops here.
     */
    private boolean mCancelled = false;

    private static final int MSG = 1;

    public DefineCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public final synchronized void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    public final synchronized DefineCountDownTimer start() {
        mCancelled = false;
        // A zero or negative duration calls onFinish at once, on the caller's thread, with no
        // tick.
        if (mMillisInFuture <= 0) {
            onFinish();
        } else {
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
        }
        return this;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Bound to the main looper, so onTick and onFinish run on the main thread whichever thread
     * called start.
     */
    private Handler mHandler = new Handler(BaseApplication.instance.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            synchronized (DefineCountDownTimer.this) {
                if (mCancelled) {
                    return;
                }

                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                // Once the deadline has passed, onFinish runs and nothing is posted again, which
                // ends the message loop.
                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < mCountdownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += mCountdownInterval;

                    // With a 1000 ms interval and an onTick that took 2300 ms, delay starts at
                    // -1300 and the loop raises it to 700, so the missed intervals get no tick.
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
