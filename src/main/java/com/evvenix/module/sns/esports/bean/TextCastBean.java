package com.evvenix.module.sns.esports.bean;

import com.evvenix.bean.BaseBean;

/**
 * Wraps a response whose data object carries three strings, a nickname, an avatar_url and a
 * live_url, each with plain accessors.
 */
public class TextCastBean extends BaseBean {
    /**
     * Null until setData is called, so getData can return null and must be checked before the
     * strings are read.
     */
    private TextCastDataBean data;

    public TextCastDataBean getData() {
        return data;
    }

    public void setData(TextCastDataBean data) {
        this.data = data;
    }

    public static class TextCastDataBean {
        private String nickname;
        private String avatar_url;
        private String live_url;

        public String getAvatar_url() {
            return avatar_url;
        }

        public void setAvatar_url(String avatar_url) {
            this.avatar_url = avatar_url;
        }

        public String getLive_url() {
            return live_url;
        }

        public void setLive_url(String live_url) {
            this.live_url = live_url;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
