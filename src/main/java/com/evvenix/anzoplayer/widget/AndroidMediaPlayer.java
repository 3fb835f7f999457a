/*
 * Adapts the platform MediaPlayer to ijkplayer's IMediaPlayer interface, so views written against
 * IMediaPlayer can use the system decoder. Each listener setter wraps the caller's listener in a
 * MediaPlayer listener that reports this adapter as the source, and a null listener clears it.
 * Most calls pass straight through. Position, duration and playing state are read defensively, and
 * release marks the instance so later surface and playing-state calls are skipped.
 */
package com.evvenix.anzoplayer.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * IMediaPlayer on top of android.media.MediaPlayer, so the player callbacks reach the app with the
 * IMediaPlayer type its listeners take. The info and error codes of MediaPlayer have the same values
 * as those of IMediaPlayer and are passed on unchanged.
 */
public class AndroidMediaPlayer implements IMediaPlayer {
    private final MediaPlayer mInternalMediaPlayer;
    /**
     * Set only by release and never cleared; setSurface and isPlaying check it so they leave the
     * freed internal player alone.
     */
    private boolean mIsReleased;

    public AndroidMediaPlayer() {
        mInternalMediaPlayer = new MediaPlayer();
        // Audio goes to the music stream, which MediaPlayer requires to be set before the source
        // is prepared.
        mInternalMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void setSurface(Surface surface) {
        if (!mIsReleased) {
            mInternalMediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mInternalMediaPlayer.setDataSource(context, uri, headers);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // Preparation finishes in the background, and start is valid only after the prepared
        // listener has fired.
        mInternalMediaPlayer.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        mInternalMediaPlayer.start();
    }

    @Override
    public void pause() throws IllegalStateException {
        mInternalMediaPlayer.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mInternalMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return mInternalMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mInternalMediaPlayer.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        try {
            // A released player reports false without being touched, and an IllegalStateException
            // from a player in a bad state also reads as false.
            return !mIsReleased && mInternalMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        // MediaPlayer takes int milliseconds, so the position is narrowed; positions up to
        // Integer.MAX_VALUE, about 24.8 days, pass unchanged.
        mInternalMediaPlayer.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        try {
            // When the player's state makes the call throw, for example before preparation, the
            // position reads as 0; getDuration does the same.
            return mInternalMediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            return mInternalMediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * The listeners are dropped first so no callback arrives from a released player.
     */
    @Override
    public void release() {
        // The flag is set before the listeners are cleared and the player is freed, so isPlaying
        // and setSurface stop using it from here on.
        mIsReleased = true;
        mInternalMediaPlayer.setOnPreparedListener(null);
        mInternalMediaPlayer.setOnCompletionListener(null);
        mInternalMediaPlayer.setOnBufferingUpdateListener(null);
        mInternalMediaPlayer.setOnSeekCompleteListener(null);
        mInternalMediaPlayer.setOnVideoSizeChangedListener(null);
        mInternalMediaPlayer.setOnErrorListener(null);
        mInternalMediaPlayer.setOnInfoListener(null);
        mInternalMediaPlayer.release();
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        // The wrapper passes this adapter rather than the internal MediaPlayer, so listeners can
        // compare it with the player they hold; the other setters below follow the same pattern.
        mInternalMediaPlayer.setOnPreparedListener(listener == null ? null : new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(AndroidMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mInternalMediaPlayer.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(AndroidMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        mInternalMediaPlayer.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(AndroidMediaPlayer.this, percent);
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        mInternalMediaPlayer.setOnSeekCompleteListener(listener == null ? null : new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                listener.onSeekComplete(AndroidMediaPlayer.this);
            }
        });
    }

    /**
     * MediaPlayer reports square pixels, so the sample aspect ratio is passed as 1:1.
     */
    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        mInternalMediaPlayer.setOnVideoSizeChangedListener(listener == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                listener.onVideoSizeChanged(AndroidMediaPlayer.this, width, height, 1, 1);
            }
        });
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        mInternalMediaPlayer.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled; returning false lets MediaPlayer go
                // on to call the completion listener.
                return listener.onError(AndroidMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        mInternalMediaPlayer.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The listener's boolean is returned to MediaPlayer unchanged.
                return listener.onInfo(AndroidMediaPlayer.this, what, extra);
            }
        });
    }
}
