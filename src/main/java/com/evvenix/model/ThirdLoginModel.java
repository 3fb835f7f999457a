package com.evvenix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account a third-party platform (QQ, WeChat, Weibo) signed in: its open id and access token
 * on that platform, the platform's name for the account and its avatar, and which platform it is
 * (thirdName, e.g. "QQ"). Passed between the login screens as a Parcelable extra.
 */
public class ThirdLoginModel implements Parcelable {

    private String openId;
    private String thirdToken;
    private String nickname;
    private String avatar;
    private String thirdName;

    public ThirdLoginModel(String thirdName, String openId, String thirdToken, String nickname, String avatar) {
        this.thirdName = thirdName;
        this.openId = openId;
        this.thirdToken = thirdToken;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public String getOpenId() {
        return openId;
    }

    public String getThirdToken() {
        return thirdToken;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getThirdName() {
        return thirdName;
    }

    protected ThirdLoginModel(Parcel in) {
        thirdName = in.readString();
        openId = in.readString();
        thirdToken = in.readString();
        nickname = in.readString();
        avatar = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thirdName);
        dest.writeString(openId);
        dest.writeString(thirdToken);
        dest.writeString(nickname);
        dest.writeString(avatar);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThirdLoginModel> CREATOR = new Creator<ThirdLoginModel>() {
        @Override
        public ThirdLoginModel createFromParcel(Parcel in) {
            return new ThirdLoginModel(in);
        }

        @Override
        public ThirdLoginModel[] newArray(int size) {
            return new ThirdLoginModel[size];
        }
    };
}
