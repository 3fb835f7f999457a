package com.evvenix.anzoplayer.widget;

/**
 * Told by the barrage (subtitle) input on the player when the user starts typing a barrage.
 */
public interface PlayerCallback {
    void onSubtitleEdit();
}
