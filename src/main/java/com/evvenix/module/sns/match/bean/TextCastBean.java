/*
 * Response model for MatchDetailDao.fetchTextCast: BaseDao.parseJsonObject fills it from the
 * live-info response. The nested data object carries an avatar URL, a live URL and a nickname.
 */
package com.evvenix.module.sns.match.bean;

import com.evvenix.bean.BaseBean;

public class TextCastBean extends BaseBean {

    private TextCastDataBean data;

    public TextCastDataBean getData() {
        return data;
    }

    public void setData(TextCastDataBean data) {
        this.data = data;
    }

    public static class TextCastDataBean {

        /**
         * All three values are plain strings; nothing here checks that the URLs are well formed or
         * non-empty before they are used.
         */
        private String avatar_url;
        private String live_url;
        private String nickname;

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
