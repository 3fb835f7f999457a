/*
 * Game name and icon holder that travels through Intents and Bundles as a Parcelable.
 * writeToParcel writes name, then dataIcon, and the Parcel constructor reads them back in that
 * same order, so both must change together. The accessors are named getData_icon and setData_icon
 * although the field is dataIcon.
 */
package com.evvenix.module.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvenix.bean.BaseBean;

public class GameBaseBean extends BaseBean implements Parcelable {
    String name;
    String dataIcon;

    public GameBaseBean() {
    }

    public GameBaseBean(String name, String dataIcon) {
        this.name = name;
        this.dataIcon = dataIcon;
    }

    protected GameBaseBean(Parcel in) {
        name = in.readString();
        dataIcon = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData_icon() {
        return dataIcon;
    }

    public void setData_icon(String data_icon) {
        this.dataIcon = data_icon;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(dataIcon);
    }

    /**
     * Android rebuilds Parcelable objects through this public static CREATOR field; newArray
     * creates typed arrays for parcelled collections.
     */
    public static final Creator<GameBaseBean> CREATOR = new Creator<GameBaseBean>() {
        @Override
        public GameBaseBean createFromParcel(Parcel in) {
            return new GameBaseBean(in);
        }

        @Override
        public GameBaseBean[] newArray(int size) {
            return new GameBaseBean[size];
        }
    };
}
