/*
 * Stand-in for DanmakuFlameMaster (master.flame.danmaku, not served by any registry), under the
 * obfuscated names the app uses: a.c is controller.DrawHandler, the clock of the danmaku view, and
 * a.c.a_2 its Callback: b() = prepared, a(timer) = updateTimer, a(item) = danmakuShown,
 * a() = drawingFinished.
 */
package master.flame.danmaku.a;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import master.flame.danmaku.danmaku.model.e;

public class c extends Handler {
    /**
     * About 60 frames a second while items are on screen.
     */
    private static final long FRAME_INTERVAL = 16;

    private final f mView;
    private final e mTimer = new e();
    private a_2 mCallback;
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
                mCallback.a(mTimer);
            }
            boolean more = mView.drawFrame(mTimer.currMillisecond);
            if (more) {
                requestFrame();
            } else if (mCallback != null) {
                mCallback.a();
            }
        }
    };

    public c(Looper looper, f view) {
        super(looper);
        this.mView = view;
    }

    public void setCallback(a_2 callback) {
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
                    mCallback.b();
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

    void notifyShown(master.flame.danmaku.danmaku.model.c item) {
        if (mCallback != null) {
            mCallback.a(item);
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

    public interface a_2 {
        void b();

        void a(e timer);

        void a(master.flame.danmaku.danmaku.model.c item);

        void a();
    }
}
