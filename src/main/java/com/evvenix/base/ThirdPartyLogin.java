package com.evvenix.base;

/**
 * A sign-in through a third-party platform (WeChat, QQ, Weibo): the platform's open id and access
 * token for the account, which UserManager stores beside the user.
 */
public class ThirdPartyLogin {

    private final OpenInfo openInfo;

    public ThirdPartyLogin(String openId, String openToken) {
        this.openInfo = new OpenInfo(openId, openToken);
    }

    public OpenInfo getOpenInfo() {
        return openInfo;
    }

    public static class OpenInfo {
        private final String openId;
        private final String openToken;

        public OpenInfo(String openId, String openToken) {
            this.openId = openId;
            this.openToken = openToken;
        }

        public String getOpenId() {
            return openId;
        }

        public String getOpenToken() {
            return openToken;
        }
    }
}
