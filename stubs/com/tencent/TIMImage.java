/*
 * Stand-in for the Tencent TIM 2.x SDK (instant messaging), which no registry serves: one version
 * of a sent image. The in-memory service keeps the image bytes it read when the message was sent;
 * the url names the sent file, so image loaders in this process can show it.
 */
package com.tencent;

public class TIMImage {

    private final TIMImageType type;

    private final String uuid;

    private final String url;

    private final byte[] data;

    TIMImage(TIMImageType type, String uuid, String url, byte[] data) {
        this.type = type;
        this.uuid = uuid;
        this.url = url;
        this.data = data;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Hands the kept bytes to the callback on the main thread.
     */
    public void getImage(final TIMValueCallBack<byte[]> callback) {
        if (callback == null) {
            return;
        }
        TIMManager.postToMain(new Runnable() {
            @Override
            public void run() {
                if (data == null || data.length == 0) {
                    callback.onError(TIMManager.ERR_NO_DATA, "image has no data");
                } else {
                    callback.onSuccess(data);
                }
            }
        });
    }
}
