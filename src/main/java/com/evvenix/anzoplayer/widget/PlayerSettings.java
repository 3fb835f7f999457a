package com.evvenix.anzoplayer.widget;

import android.content.Context;

/**
 * How IjkVideoView plays the current stream. A live stream has no fixed length, so it is neither
 * sought nor resumed at a saved position.
 */
public class PlayerSettings {
    private boolean mLive;

    public PlayerSettings(Context context) {
    }

    public void setLive(boolean live) {
        this.mLive = live;
    }

    public boolean isLive() {
        return mLive;
    }
}
