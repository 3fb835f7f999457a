/*
 * Plays one stream at a time. setVideoURI stores the source and calls openVideo, which drops any
 * old player, builds a new one wired to the inner listeners below, and starts asynchronous
 * preparation; onPrepared then applies the seek and start that were asked for in the meantime. Two
 * fields, the current state and the target state, decide whether start, pause and seekTo act on
 * the player now or only record the wish, with isInPlaybackState as the gate. The surface callback
 * and openVideo each bind whichever surface exists to whichever player exists, so either may come
 * first. Touches go through a GestureDetector whose listener shares the gesture fields with
 * onTouchEvent.
 */
package com.evvenix.anzoplayer.widget;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.FrameLayout;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The video frame: a FrameLayout holding a TextureRenderView, playing through an IMediaPlayer
 * (AndroidMediaPlayer). Calls made before the player is prepared are remembered as the target state
 * and applied once it is. The player events are passed on to the listeners set here, and a
 * VideoMediaController set on it drives play, pause and seek.
 */
public class IjkVideoView extends FrameLayout {
    /**
     * Ordered from error to completion; isInPlaybackState counts PREPARED, PLAYING, PAUSED and
     * PLAYBACK_COMPLETED as states in which the player may be called directly.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    /**
     * A swipe across the whole width moves the position by 90 s.
     */
    private static final int SEEK_RANGE_PER_WIDTH = 90 * 1000;

    private Uri mUri;
    private Map<String, String> mHeaders;
    /**
     * The current state is what the player is in; the target state is what callers last asked for
     * and survives the switch to a new source.
     */
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    private IMediaPlayer mMediaPlayer;
    private IRenderView mRenderView;
    /**
     * Kept so a player created after the surface appeared still gets it in openVideo; null while
     * no surface exists.
     */
    private Surface mSurface;
    /**
     * Position in ms to seek to in onPrepared; 0 means no pending seek, which matches starting
     * from the beginning.
     */
    private int mSeekWhenPrepared;
    /**
     * Reset to 0 for each new player in openVideo.
     */
    private int mCurrentBufferPercentage;
    private int mAspectRatio = IRenderView.AR_ASPECT_FIT_PARENT;
    private VideoMediaController mMediaController;
    private VideoViewCallback mVideoViewCallback;
    private PlayerSettings mPlayerSettings;
    private AudioManager mAudioManager;

    /**
     * Outer listeners; the inner listeners below update the state first and then forward to these.
     */
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

    /**
     * The mode is chosen on the first scroll of a touch and cleared on down, up and cancel; a seek
     * target of -1 means no seek has been computed yet.
     */
    private boolean mGestureEnabled;
    private GestureDetector mGestureDetector;
    private int mGestureMode;
    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_SEEK = 1;
    private static final int GESTURE_VOLUME = 2;
    private int mGestureStartPosition;
    private int mGestureSeekTarget = -1;
    private int mGestureStartVolume;

    public IjkVideoView(Context context) {
        super(context);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    private void initVideoView(Context context) {
        // Used for audio focus in openVideo and release and for the volume swipe.
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        TextureRenderView renderView = new TextureRenderView(context);
        // WRAP_CONTENT with CENTER lets the render view's own measuring decide its size, with the
        // spare space split evenly around it.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(renderView, lp);
        mRenderView = renderView;
        mRenderView.setAspectRatio(mAspectRatio);
        // The render view reports an existing surface to the new callback at once, so a surface
        // created before this line is not lost.
        mRenderView.setSurfaceCallback(new IRenderView.SurfaceCallback() {
            @Override
            public void onSurfaceCreated(Surface surface) {
                mSurface = surface;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceDestroyed() {
                // The player is detached here, before the render view releases the surface, so it
                // is never left drawing onto a released surface.
                mSurface = null;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurface(null);
                }
            }
        });
        mGestureDetector = new GestureDetector(context, new PlayerGestureListener());
        setFocusable(true);
    }

    public IRenderView getRenderView() {
        return mRenderView;
    }

    /**
     * Opens the stream at once; the player is bound to the render surface as soon as it exists.
     */
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        mUri = uri;
        mHeaders = headers;
        // A new source starts from 0; a seekTo made after this call returns is still kept, because
        // the player is then only preparing.
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (mUri == null) {
            return;
        }
        // release(false) keeps the target state, so start() called before or during a previous
        // source still starts this one; for example start() then setVideoURI leaves the target at
        // PLAYING and onPrepared calls start().
        release(false);
        // Focus is requested with no listener, so this view is not told when focus changes;
        // release gives it up again.
        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mCurrentBufferPercentage = 0;
        mMediaPlayer = new AndroidMediaPlayer();
        // All listeners are set before setDataSource and prepareAsync, so no event of the new
        // player goes unheard.
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnInfoListener(mInfoListener);
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
        try {
            mMediaPlayer.setDataSource(getContext(), mUri, mHeaders);
            // Without a surface yet, onSurfaceCreated binds it later.
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
            // Attaching during PREPARING leaves the controller disabled until onPrepared enables
            // it.
            attachMediaController();
        } catch (Exception e) {
            // A source the player cannot open is reported like a playback error, after this call
            // has returned, so the listener may start another source.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // The captured player is compared when the posted task runs, so the error is skipped
            // if another openVideo or a release has replaced the player by then.
            final IMediaPlayer failed = mMediaPlayer;
            post(new Runnable() {
                @Override
                public void run() {
                    if (failed == mMediaPlayer) {
                        mErrorListener.onError(failed, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
    }

    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // The state must be PREPARED before seekTo and start below, or isInPlaybackState would
            // make them only record their requests again.
            mCurrentState = STATE_PREPARED;
            // Sizes of 0 or less are ignored by the render view, which then keeps the size it was
            // offered.
            mRenderView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            if (mMediaController != null) {
                mMediaController.setEnabled(true);
            }
            // The seek comes before start so playback begins at the saved position; seekTo now
            // reaches the player and clears the stored position.
            int seekToPosition = mSeekWhenPrepared;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }
            if (mTargetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            mRenderView.setVideoSize(width, height);
        }
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Completion still counts as a playback state, so start() and seekTo() keep acting on
            // this player, while the target no longer asks onPrepared to start.
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // After an error start, pause and seekTo only record targets until a new source is
            // opened.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mMediaController != null) {
                mMediaController.hide();
            }
            // With no outer listener the error is reported to the player as not handled.
            return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Stored so getBufferPercentage can answer without calling the player.
            mCurrentBufferPercentage = percent;
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    private final IMediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        mVideoViewCallback = callback;
    }

    public void setPlayerSettings(PlayerSettings settings) {
        mPlayerSettings = settings;
    }

    private boolean isLive() {
        // Without settings the stream is treated as not live.
        return mPlayerSettings != null && mPlayerSettings.isLive();
    }

    /**
     * The previous controller is hidden; the new one is bound to this view.
     */
    public void setMediaController(VideoMediaController controller) {
        // Only a different controller is hidden, so setting the same one again leaves it as it is.
        if (mMediaController != null && mMediaController != controller) {
            mMediaController.hide();
        }
        mMediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        if (mMediaController != null) {
            mMediaController.setVideoView(this);
            // The controller is enabled only once the player is prepared.
            mMediaController.setEnabled(isInPlaybackState());
        }
    }

    public void setAspectRatio(int aspectRatio) {
        // Kept as well as applied, matching what the render view was given in initVideoView.
        mAspectRatio = aspectRatio;
        mRenderView.setAspectRatio(aspectRatio);
    }

    /**
     * With gestures on, a tap shows or hides the controller, a horizontal swipe seeks and a
     * vertical swipe changes the volume. With gestures off, touches go on to the views below.
     */
    public void setGestureEnabled(boolean enabled) {
        mGestureEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Gestures off: the plain FrameLayout handling.
        if (!mGestureEnabled) {
            return super.onTouchEvent(ev);
        }
        // The detector sees every event first, so onDown can reset the mode and onScroll can set
        // it before the lift is handled below; a seek swipe only previews its target while moving
        // and seeks once, on up or cancel.
        mGestureDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mGestureMode == GESTURE_SEEK && mGestureSeekTarget >= 0) {
                seekTo(mGestureSeekTarget);
                if (mMediaController != null) {
                    mMediaController.show();
                }
            }
            mGestureMode = GESTURE_NONE;
            mGestureSeekTarget = -1;
        }
        // Returning true keeps the rest of the touch coming to this view.
        return true;
    }

    private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Each new touch clears the mode, so the direction is chosen afresh.
            mGestureMode = GESTURE_NONE;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            toggleMediaControlsVisibility();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Guards the divisions by width and height below.
            if (e1 == null || getWidth() == 0 || getHeight() == 0) {
                return false;
            }
            float deltaX = e2.getX() - e1.getX();
            float deltaY = e2.getY() - e1.getY();
            if (mGestureMode == GESTURE_NONE) {
                // The axis with the larger movement at the first scroll fixes the mode for the
                // whole touch; a tie counts as vertical.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    // No mode is set here, so a later scroll of the same touch tries again, for
                    // example once the player is prepared.
                    if (isLive() || !isInPlaybackState() || getDuration() <= 0) {
                        return false;
                    }
                    mGestureMode = GESTURE_SEEK;
                    mGestureStartPosition = getCurrentPosition();
                } else {
                    mGestureMode = GESTURE_VOLUME;
                    mGestureStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
            }
            if (mGestureMode == GESTURE_SEEK) {
                // The offset is measured from where the touch began; with a width of 1080 px, a
                // 540 px swipe right from 60000 ms gives 60000 + 0.5 × 90000 = 105000 ms, clamped
                // to 0..duration.
                int target = mGestureStartPosition + (int) (deltaX / getWidth() * SEEK_RANGE_PER_WIDTH);
                mGestureSeekTarget = Math.max(0, Math.min(target, getDuration()));
                if (mMediaController != null) {
                    mMediaController.showSeekingTo(mGestureSeekTarget);
                }
            } else {
                int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Moving up makes deltaY negative and raises the volume, the full height spanning
                // the whole range; with height 600, max 15 and a start of 7, a 200 px upward swipe
                // gives 7 + 5 = 12, clamped to 0..max.
                int volume = mGestureStartVolume + (int) (-deltaY / getHeight() * max);
                // FLAG_SHOW_UI shows the system volume indicator while swiping.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(volume, max)), AudioManager.FLAG_SHOW_UI);
            }
            return true;
        }
    }

    private void toggleMediaControlsVisibility() {
        if (mMediaController == null) {
            return;
        }
        if (mMediaController.isShowing()) {
            mMediaController.hide();
        } else {
            mMediaController.show();
        }
    }

    /**
     * Called by the controller whenever it appears or disappears.
     */
    void onControllerVisibilityChanged(boolean shown) {
        if (mVideoViewCallback != null) {
            // Passed on to the owner under the callback's own name.
            mVideoViewCallback.Showlayout(shown);
        }
    }

    public void start() {
        // The target is recorded in every case, so a start made while preparing is carried out by
        // onPrepared.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        // The target becomes PAUSED even when nothing was playing, which cancels a pending start.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    /**
     * Tells the controller that a new stream was asked to play, so it shows the playing state.
     */
    public void onStartPlay() {
        if (mMediaController != null) {
            mMediaController.onStartPlay();
        }
    }

    /**
     * A live stream is not sought. Before the player is prepared the position is kept and applied
     * once it is.
     */
    public void seekTo(int msec) {
        if (isLive()) {
            return;
        }
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            // Cleared so a stored position is applied at most once.
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public boolean isInPausedState() {
        return mCurrentState == STATE_PAUSED;
    }

    /**
     * -1 until the player is prepared.
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            // The player's long duration in ms is narrowed to int.
            return (int) mMediaPlayer.getDuration();
        }
        return -1;
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return (int) mMediaPlayer.getCurrentPosition();
        }
        // 0 before preparation, so a seek swipe would start from the beginning.
        return 0;
    }

    int getBufferPercentage() {
        // After release this answers 0 although the stored percentage keeps its last value.
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    /**
     * Releases the player. With clearTargetState the view also forgets that it was asked to play.
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
            // Runs only when a player existed, pairing with the request made in openVideo.
            mAudioManager.abandonAudioFocus(null);
        }
    }

    private boolean isInPlaybackState() {
        // True only with a player that is prepared and not in error: PREPARED, PLAYING, PAUSED or
        // PLAYBACK_COMPLETED.
        return mMediaPlayer != null
                && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    /**
     * What the video view tells its owner.
     */
    public interface VideoViewCallback {
        /**
         * The controller has been shown (true) or hidden (false).
         */
        void Showlayout(boolean show);
    }
}
