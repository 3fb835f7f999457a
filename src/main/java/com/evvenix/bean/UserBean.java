/*
 * Wraps the user returned by the account calls: UserBean is the reply envelope and UserMasterBean,
 * held in data, is the user with one getter and setter per field. Most values, including the
 * numeric ones, are kept as the server's text, so callers convert them themselves and must expect
 * null when the reply omits a field. Only sex is an int, and third_part_user and is_black are
 * booleans, so those three read as 0 or false when absent.
 */
package com.evvenix.bean;

/**
 * The reply of the login, register and user-info calls: data is the user. The same user is kept
 * by UserManager in the SharedPreferences "USER_TAG".
 */
public class UserBean extends BaseBean {

    /**
     * Null until setData runs, for example when a reply carries no user; check it before reading
     * fields.
     */
    private UserMasterBean data;

    public UserMasterBean getData() {
        return data;
    }

    public void setData(UserMasterBean data) {
        this.data = data;
    }

    /**
     * A user. sex: 0 unknown, 1 male, 2 female. Counts (attentions, fans, publishes, photos,
     * user_fav, user_reply) are text. privilege "1" may switch the api environment. user_ver
     * lists the features the account has. attented_me / attented_user are "1" when that user
     * follows me / I follow that user; is_black is true when I blocked that user.
     */
    public static class UserMasterBean extends BaseBean {
        /**
         * Text like every id here; nothing in this class checks it is present.
         */
        private String user_id;
        private String token;
        private String nickname;
        private String avatar;
        private String avatar_small;
        /**
         * An int, so a reply without sex leaves it at 0, the same value as unknown.
         */
        private int sex;
        private String created;
        private String qq;
        /**
         * Kept as the server's text; no date parsing happens here.
         */
        private String birth;
        private String city;
        private String gps;
        private String signature;
        /**
         * These counts are text, so a missing one is null rather than 0, and they must be parsed
         * before any arithmetic.
         */
        private String publishes;
        private String attentions;
        private String fans;
        private String photos;
        /**
         * Compared as text; null when the reply leaves it out, which does not equal "1".
         */
        private String privilege;
        private String notify_type;
        /**
         * Stored and returned unchanged; this class gives it no meaning.
         */
        private String smax;
        private String reject_stranger_msg;
        private String email;
        private String emoji;
        private String phone;
        private String user_fav;
        private String user_reply;
        /**
         * Kept as one text value; any splitting into features happens elsewhere.
         */
        private String user_ver;
        private String userLogoFrameId;
        private String inviteCode;
        /**
         * Text rather than boolean, so "1" must be compared as a string, and null is possible when
         * the reply omits it.
         */
        private String attented_me;
        private String attented_user;
        /**
         * A primitive boolean, so it reads false whenever the reply leaves it out.
         */
        private boolean third_part_user;
        /**
         * Also a primitive boolean, false when absent.
         */
        private boolean is_black;
        /** The third-party sign-in this session came from; not sent by the server. */
        private String appOpenID;
        /**
         * Not filled from the reply by this class; it is only set through setAppOpenToken.
         */
        private String appOpenToken;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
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

        public String getAvatar_small() {
            return avatar_small;
        }

        public void setAvatar_small(String avatar_small) {
            this.avatar_small = avatar_small;
        }

        /**
         * Returns the raw int, with no check that it lies in the 0 to 2 range.
         */
        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public String getBirth() {
            return birth;
        }

        public void setBirth(String birth) {
            this.birth = birth;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getGps() {
            return gps;
        }

        public void setGps(String gps) {
            this.gps = gps;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        /**
         * Returns the text as stored; callers parse it into a number themselves.
         */
        public String getPublishes() {
            return publishes;
        }

        public void setPublishes(String publishes) {
            this.publishes = publishes;
        }

        public String getAttentions() {
            return attentions;
        }

        public void setAttentions(String attentions) {
            this.attentions = attentions;
        }

        public String getFans() {
            return fans;
        }

        public void setFans(String fans) {
            this.fans = fans;
        }

        public String getPhotos() {
            return photos;
        }

        public void setPhotos(String photos) {
            this.photos = photos;
        }

        public String getPrivilege() {
            return privilege;
        }

        public void setPrivilege(String privilege) {
            this.privilege = privilege;
        }

        public String getNotify_type() {
            return notify_type;
        }

        public void setNotify_type(String notify_type) {
            this.notify_type = notify_type;
        }

        public String getSmax() {
            return smax;
        }

        public void setSmax(String smax) {
            this.smax = smax;
        }

        public String getReject_stranger_msg() {
            return reject_stranger_msg;
        }

        public void setReject_stranger_msg(String reject_stranger_msg) {
            this.reject_stranger_msg = reject_stranger_msg;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getEmoji() {
            return emoji;
        }

        public void setEmoji(String emoji) {
            this.emoji = emoji;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getUser_fav() {
            return user_fav;
        }

        public void setUser_fav(String user_fav) {
            this.user_fav = user_fav;
        }

        public String getUser_reply() {
            return user_reply;
        }

        public void setUser_reply(String user_reply) {
            this.user_reply = user_reply;
        }

        public String getUser_ver() {
            return user_ver;
        }

        public void setUser_ver(String user_ver) {
            this.user_ver = user_ver;
        }

        public String getUserLogoFrameId() {
            return userLogoFrameId;
        }

        public void setUserLogoFrameId(String userLogoFrameId) {
            this.userLogoFrameId = userLogoFrameId;
        }

        public String getInviteCode() {
            return inviteCode;
        }

        public void setInviteCode(String inviteCode) {
            this.inviteCode = inviteCode;
        }

        /**
         * Returns the raw text; a caller testing for a follow has to compare it with "1" and treat
         * null as not equal.
         */
        public String getAttented_me() {
            return attented_me;
        }

        public void setAttented_me(String attented_me) {
            this.attented_me = attented_me;
        }

        public String getAttented_user() {
            return attented_user;
        }

        public void setAttented_user(String attented_user) {
            this.attented_user = attented_user;
        }

        /**
         * Returns false both for a plain account and for a reply that never sent the flag.
         */
        public boolean isThird_part_user() {
            return third_part_user;
        }

        public void setThird_part_user(boolean third_part_user) {
            this.third_part_user = third_part_user;
        }

        /**
         * Returns the stored flag; the getter is named is_black rather than following the isX
         * pattern of isThird_part_user.
         */
        public boolean is_black() {
            return is_black;
        }

        public void setIs_black(boolean is_black) {
            this.is_black = is_black;
        }

        /**
         * Returns whatever setAppOpenID last stored, or null if it was never set.
         */
        public String getAppOpenID() {
            return appOpenID;
        }

        public void setAppOpenID(String appOpenID) {
            this.appOpenID = appOpenID;
        }

        public String getAppOpenToken() {
            return appOpenToken;
        }

        public void setAppOpenToken(String appOpenToken) {
            this.appOpenToken = appOpenToken;
        }
    }
}
