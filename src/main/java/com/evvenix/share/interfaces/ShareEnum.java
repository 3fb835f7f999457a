package com.evvenix.share.interfaces;

/**
 * The platforms of sharing and third-party sign-in, and the states a share or sign-in reports.
 */
public class ShareEnum {

    public enum PlatformType {
        WX_FRIEND("com.tencent.mm"),
        WX_MOMENTS("com.tencent.mm"),
        QQ("com.tencent.mobileqq"),
        QZONE("com.tencent.mobileqq"),
        SINA_WEIBO("com.sina.weibo"),
        /**
         * Copies the shared link to the clipboard.
         */
        COPY_LINK(null),
        /**
         * Any other app that takes a text share (the system chooser).
         */
        MORE(null);

        private final String clientPackage;

        PlatformType(String clientPackage) {
            this.clientPackage = clientPackage;
        }

        /**
         * Package of the platform's own app, which sharing and sign-in go through; null for the
         * entries handled on the device itself.
         */
        public String getClientPackage() {
            return clientPackage;
        }
    }

    public enum ActionType {
        /**
         * The share or sign-in has started.
         */
        START,
        COMPLETE,
        CANCEL,
        ERROR,
        /**
         * The screen gave nothing to share.
         */
        ERROR_EMPTY_SHARE_DATA,
        /**
         * No platform was chosen.
         */
        ERROR_EMPYT_PLATFORM,
        ERROR_NO_WX_CLIENT,
        ERROR_NO_QZONE_CLIENT
    }
}
