package com.evvenix.module.user.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * One page of a user's fans or of the users he follows, oldest last. list_size is the page size
 * the server uses: a shorter page is the last one.
 */
public class UserFanListBean extends BaseBean {

    private ArrayList<UserItemBean> data = new ArrayList<UserItemBean>();
    private int list_size;

    public ArrayList<UserItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<UserItemBean> data) {
        this.data = data;
    }

    public int getList_size() {
        return list_size;
    }

    public void setList_size(int list_size) {
        this.list_size = list_size;
    }

    /**
     * One user of the list: user_id, nickname, avatar_small, sex (1 man, 2 woman, other unknown),
     * age, signature, and state: "1" when the logged-in user follows him, "0" when not.
     */
    public static class UserItemBean extends BaseBean {
        private String user_id;
        private String nickname;
        private String avatar_small;
        private int sex;
        private String age;
        private String signature;
        private String state;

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

        public String getAvatar_small() {
            return avatar_small;
        }

        public void setAvatar_small(String avatar_small) {
            this.avatar_small = avatar_small;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }
}
