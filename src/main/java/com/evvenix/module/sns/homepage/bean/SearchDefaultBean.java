/*
 * Carries a list of SearchDefaultData entries, each holding two strings, advertising and keyword.
 * Each entry is Parcelable, so it can be passed between Android components: writeToParcel writes
 * the two strings and the Parcel constructor reads them back in the same order. CREATOR is the
 * hook Android uses to rebuild entries and arrays from a Parcel.
 */
package com.evvenix.module.sns.homepage.bean;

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
            // Returns 0 because the entry holds only strings and no file descriptors or other
            // special objects.
            return 0;
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in the Parcel constructor; swapping
            // either side silently swaps advertising and keyword. Null strings survive the round
            // trip through writeString and readString.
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
         * Android finds this by the exact name CREATOR on a public static final field, so renaming
         * it breaks unparceling.
         */
        public static final Parcelable.Creator<SearchDefaultData> CREATOR = new Parcelable.Creator<SearchDefaultData>() {
            @Override
            public SearchDefaultData createFromParcel(Parcel source) {
                return new SearchDefaultData(source);
            }
            
            @Override
            public SearchDefaultData[] newArray(int size) {
                // Returns an array of nulls of the requested size, which Android fills as it reads
                // entries.
                return new SearchDefaultData[size];
            }
        };
    }
    
}
