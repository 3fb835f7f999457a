/*
 * Stand-in for the Tencent TIM 2.x SDK (instant messaging), which no registry serves: a voice clip.
 * The sender sets the recorded bytes; sending gives the clip a uuid, and getSound hands the bytes
 * back.
 */
package com.tencent;

import java.util.UUID;

public class TIMSoundElem extends TIMElem {

    private byte[] data;

    private long duration;

    private String uuid;

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Length of the clip in seconds.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Null until the message holding this element has been sent.
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Hands the clip's bytes to the callback on the main thread.
     */
    public void getSound(final TIMValueCallBack<byte[]> callback) {
        if (callback == null) {
            return;
        }
        TIMManager.postToMain(new Runnable() {
            @Override
            public void run() {
                if (data == null || data.length == 0) {
                    callback.onError(TIMManager.ERR_NO_DATA, "sound has no data");
                } else {
                    callback.onSuccess(data);
                }
            }
        });
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Sound;
    }

    /**
     * Gives the clip its uuid, as an upload would. Returns null when done, else why it failed.
     */
    String upload() {
        if (data == null || data.length == 0) {
            return "sound has no data";
        }
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
        return null;
    }
}
