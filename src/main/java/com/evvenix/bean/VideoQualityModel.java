/*
 * Holds one playback quality code together with its list of WQVideoModel lines, and maps the code
 * to a Chinese display title.
 */
package com.evvenix.bean;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 视频播放质量 如标清 高清等
 */
public class VideoQualityModel {
    private String mQuality;
    private ArrayList<WQVideoModel> videoLineUrls;
    private boolean mIsDefaultQuality = false;

    public VideoQualityModel(String quality){
        // Every instance starts with an empty, non-null line list, which setVideoLineUrls may
        // later replace.
        videoLineUrls = new ArrayList();
        this.mQuality = quality;
    }

    public String getQuality() {
        return mQuality;
    }
    public String getQualityTitle(){
        // sd, hd and shd map to standard, high and ultra definition; any other code also gets the
        // standard title, and a null code throws on equals.
        String qualityTitle = "标清";
        if(mQuality.equals("sd")){
            qualityTitle = "标清";
        }else if(mQuality.equals("hd")){
            qualityTitle = "高清";
        }else if(mQuality.equals("shd")){
            qualityTitle = "超清";
        }
        return qualityTitle;
    }

    public void setQuality(String mQuality) {
        this.mQuality = mQuality;
    }

    public ArrayList<WQVideoModel> getVideoLineUrls() {
        return videoLineUrls;
    }

    public void setVideoLineUrls(ArrayList<WQVideoModel> videoLineUrls) {
        this.videoLineUrls = videoLineUrls;
    }

    public boolean isDefaultQuality() {
        if(TextUtils.isEmpty(mQuality)){

        }
        // mIsDefaultQuality starts false, and this class has no setter for it.
        return mIsDefaultQuality;
    }
}
