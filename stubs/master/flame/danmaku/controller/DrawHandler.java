/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry): DrawHandler, the
 * clock of the danmaku view, and its Callback.
 */
package master.flame.danmaku.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.ui.widget.DanmakuView;

public class DrawHandler extends Handler {
    /**
     * About 60 frames a second while items are on screen.
     */
    private static final long FRAME_INTERVAL = 16;

    private final DanmakuView mView;
    private final DanmakuTimer mTimer = new DanmakuTimer();
    private Callback mCallback;
    private boolean mPrepared;
    private boolean mStarted;
    private boolean mQuit;
    private boolean mFrameScheduled;
    private long mStartUptime;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            mFrameScheduled = false;
            if (mQuit) {
                return;
            }
            mTimer.update(getCurrentTime());
            if (mCallback != null) {
                mCallback.updateTimer(mTimer);
            }
            boolean more = mView.drawFrame(mTimer.currMillisecond);
            if (more) {
                requestFrame();
            } else if (mCallback != null) {
                mCallback.drawingFinished();
            }
        }
    };

    public DrawHandler(Looper looper, DanmakuView view) {
        super(looper);
        this.mView = view;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * The prepared callback comes on the handler's thread after this call returns.
     */
    public void prepare() {
        post(new Runnable() {
            @Override
            public void run() {
                if (mQuit) {
                    return;
                }
                mPrepared = true;
                if (mCallback != null) {
                    mCallback.prepared();
                }
            }
        });
    }

    /**
     * Starts the clock, going on from where it stood. Ignored until prepared.
     */
    public void start() {
        if (mQuit || mStarted || !mPrepared) {
            return;
        }
        mStartUptime = SystemClock.uptimeMillis() - mTimer.currMillisecond;
        mStarted = true;
        requestFrame();
    }

    /**
     * Time on the danmaku timeline in ms; 0 until started.
     */
    public long getCurrentTime() {
        if (!mStarted) {
            return mTimer.currMillisecond;
        }
        return SystemClock.uptimeMillis() - mStartUptime;
    }

    public void notifyShown(BaseDanmaku item) {
        if (mCallback != null) {
            mCallback.danmakuShown(item);
        }
    }

    /**
     * Asks for a frame; frames run only while the clock runs. May be called from any thread.
     */
    public synchronized void requestFrame() {
        if (mStarted && !mQuit && !mFrameScheduled) {
            mFrameScheduled = true;
            postDelayed(mFrame, FRAME_INTERVAL);
        }
    }

    public synchronized void quit() {
        mQuit = true;
        mStarted = false;
        removeCallbacksAndMessages(null);
    }

    public interface Callback {
        void prepared();
        void updateTimer(DanmakuTimer timer);
        void danmakuShown(BaseDanmaku item);
        void drawingFinished();
    }
}
