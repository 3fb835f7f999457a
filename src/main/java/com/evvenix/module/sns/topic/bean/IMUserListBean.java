/*
 * Holds the reply that maps chat accounts to app users: data lists one IMUser per account, pairing
 * its im_id with the user_id, nickname and avatar shown for that chat partner.
 */
package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * Chat partners by chat account (im.getuserinfo): user_id, nickname and avatar of each im_id asked for.
 */
public class IMUserListBean extends BaseBean {

    /**
     * Starts empty, so getData is non-null until setData is handed null.
     */
    private ArrayList<IMUser> data = new ArrayList<IMUser>();

    /**
     * Returns the held list itself, not a copy, so changes the caller makes show in this bean.
     */
    public ArrayList<IMUser> getData() {
        return data;
    }

    public void setData(ArrayList<IMUser> data) {
        this.data = data;
    }

    public static class IMUser extends BaseBean {
        private String im_id;
        private String user_id;
        private String nickname;
        private String avatar;

        public String getIm_id() {
            return im_id;
        }

        public void setIm_id(String im_id) {
            this.im_id = im_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }
}
