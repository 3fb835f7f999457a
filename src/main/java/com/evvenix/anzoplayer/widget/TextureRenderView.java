package com.evvenix.anzoplayer.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

/**
 * Draws the video on a TextureView, so the current frame can be read back with getBitmap (used to
 * keep a still of a paused video). The view measures itself from the video size and the aspect
 * ratio mode.
 */
public class TextureRenderView extends TextureView implements IRenderView, TextureView.SurfaceTextureListener {
    private int mVideoWidth;
    private int mVideoHeight;
    private int mAspectRatio = AR_ASPECT_FIT_PARENT;
    private Surface mSurface;
    private SurfaceCallback mSurfaceCallback;

    public TextureRenderView(Context context) {
        this(context, null);
    }

    public TextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth > 0 && videoHeight > 0 && (videoWidth != mVideoWidth || videoHeight != mVideoHeight)) {
            mVideoWidth = videoWidth;
            mVideoHeight = videoHeight;
            requestLayout();
        }
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * A surface that already exists is reported to the new callback at once.
     */
    @Override
    public void setSurfaceCallback(SurfaceCallback callback) {
        mSurfaceCallback = callback;
        if (mSurfaceCallback != null && mSurface != null) {
            mSurfaceCallback.onSurfaceCreated(mSurface);
        }
    }

    /**
     * Until the video size is known the view takes the size it is offered. Afterwards the size
     * follows the aspect ratio mode inside the offered size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0 && mAspectRatio != AR_MATCH_PARENT) {
            int specWidth = MeasureSpec.getSize(widthMeasureSpec);
            int specHeight = MeasureSpec.getSize(heightMeasureSpec);
            if (specWidth > 0 && specHeight > 0) {
                float videoRatio = (float) mVideoWidth / mVideoHeight;
                boolean videoWider = videoRatio > (float) specWidth / specHeight;
                if (mAspectRatio == AR_ASPECT_FILL_PARENT) {
                    if (videoWider) {
                        height = specHeight;
                        width = (int) (height * videoRatio);
                    } else {
                        width = specWidth;
                        height = (int) (width / videoRatio);
                    }
                } else {
                    int boxWidth = specWidth;
                    int boxHeight = specHeight;
                    if (mAspectRatio == AR_ASPECT_WRAP_CONTENT) {
                        boxWidth = Math.min(mVideoWidth, specWidth);
                        boxHeight = Math.min(mVideoHeight, specHeight);
                    }
                    if (videoWider) {
                        width = boxWidth;
                        height = (int) (width / videoRatio);
                    } else {
                        height = boxHeight;
                        width = (int) (height * videoRatio);
                    }
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mSurfaceCallback != null) {
            mSurfaceCallback.onSurfaceCreated(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    /**
     * Returning true lets the TextureView release the texture once the player no longer uses it.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mSurfaceCallback != null) {
            mSurfaceCallback.onSurfaceDestroyed();
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
