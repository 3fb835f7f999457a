/*
 * Carries a list of SearchDefaultData entries, each pairing an advertising string with a keyword.
 * Only the inner class implements Parcelable: writeToParcel and the Parcel constructor move the
 * two strings, and CREATOR lets Android rebuild single entries and arrays of them.
 */
package com.evvenix.module.sns.esports.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

public class SearchDefaultBean extends BaseBean {

    private ArrayList<SearchDefaultData> data;

    public ArrayList<SearchDefaultData> getData() {
        return data;
    }

    public void setData(ArrayList<SearchDefaultData> data) {
        this.data = data;
    }

    public static class SearchDefaultData implements Parcelable {

        private String advertising;
        private String keyword;

        public String getAdvertising() {
            return advertising;
        }

        public void setAdvertising(String advertising) {
            this.advertising = advertising;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public int describeContents() {
            // Zero, since each entry holds only strings and no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the Parcel constructor; swapping one
            // side would put advertising into keyword and the reverse.
            dest.writeString(this.advertising);
            dest.writeString(this.keyword);
        }

        public SearchDefaultData() {
        }

        protected SearchDefaultData(Parcel in) {
            this.advertising = in.readString();
            this.keyword = in.readString();
        }

        /**
         * Android finds this field by name when unparceling, so it must stay public, static and
         * named CREATOR.
         */
        public static final Creator<SearchDefaultData> CREATOR = new Creator<SearchDefaultData>() {
            @Override
            public SearchDefaultData createFromParcel(Parcel source) {
                return new SearchDefaultData(source);
            }

            @Override
            public SearchDefaultData[] newArray(int size) {
                return new SearchDefaultData[size];
            }
        };
    }
}
