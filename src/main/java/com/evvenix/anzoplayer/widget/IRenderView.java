package com.evvenix.anzoplayer.widget;

import android.view.Surface;
import android.view.View;

/**
 * The view the video is drawn on. IjkVideoView sizes it through setVideoSize and setAspectRatio
 * and hands the surface it reports to the player.
 */
public interface IRenderView {
    /**
     * Scales the video up or down to fit inside the view, keeping its aspect ratio.
     */
    int AR_ASPECT_FIT_PARENT = 0;
    /**
     * Scales the video to cover the whole view, keeping its aspect ratio; the overflow is cut off.
     */
    int AR_ASPECT_FILL_PARENT = 1;
    /**
     * Like AR_ASPECT_FIT_PARENT, but never scales the video above its own size.
     */
    int AR_ASPECT_WRAP_CONTENT = 2;
    /**
     * Stretches the video to the view, ignoring its aspect ratio.
     */
    int AR_MATCH_PARENT = 3;

    View getView();

    void setVideoSize(int videoWidth, int videoHeight);

    void setAspectRatio(int aspectRatio);

    void setSurfaceCallback(SurfaceCallback callback);

    interface SurfaceCallback {
        void onSurfaceCreated(Surface surface);

        void onSurfaceDestroyed();
    }
}
