package com.evvenix.bean;

/**
 * The reply of user.getmyugc: the user's own content counts. UserManager keeps them with the user.
 */
public class UserUgcBean extends BaseBean {

    private UserUgcDataBean data;

    public UserUgcDataBean getData() {
        return data;
    }

    public void setData(UserUgcDataBean data) {
        this.data = data;
    }

    /**
     * user_topic: how many posts, user_reply: how many comments; gameinfo: the bound game
     * accounts as JSON text.
     */
    public static class UserUgcDataBean extends BaseBean {
        private String user_topic;
        private String user_reply;
        private String gameinfo;

        public String getUser_topic() {
            return user_topic;
        }

        public void setUser_topic(String user_topic) {
            this.user_topic = user_topic;
        }

        public String getUser_reply() {
            return user_reply;
        }

        public void setUser_reply(String user_reply) {
            this.user_reply = user_reply;
        }

        public String getGameinfo() {
            return gameinfo;
        }

        public void setGameinfo(String gameinfo) {
            this.gameinfo = gameinfo;
        }
    }
}
