/*
 * Stand-in for ShareSDK's record of the account a platform signed in (cn.sharesdk.framework.PlatformDb):
 * its user id (open id) and token on the platform, its name and avatar.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;

    private String token;

    private String userName;

    private String userIcon;

    void set(String userId, String token, String userName, String userIcon) {
        this.userId = userId;
        this.token = token;
        this.userName = userName;
        this.userIcon = userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
