/*
 * Carries the addresses of a picture or a video between screens. The fields are filled from the
 * server reply through the setters, and Parcelable lets a UrlsBean go into an Intent or Bundle.
 * writeToParcel writes the BaseBean id and then the nine fields in declaration order, and CREATOR
 * reads them back in exactly that order, so the two must always change together.
 */
package com.evvenix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The addresses of one picture or one video.
 * A picture: url (full size), urlSmall (thumbnail), isGif 1 for an animated GIF.
 * A video: sd, hd, shd (standard, high, super definition) direct addresses; when one is empty the
 * matching multi_mp4_* holds the address list of that quality as the server sends it.
 */
public class UrlsBean extends BaseBean implements Parcelable {
    private String url;
    private String urlSmall;
    /**
     * An int that stays 0 when the reply leaves it out.
     */
    private int isGif;
    private String sd;
    private String hd;
    private String shd;
    /**
     * Kept as the raw text from the server; nothing here splits it into separate addresses.
     */
    private String multi_mp4_sd;
    private String multi_mp4_hd;
    private String multi_mp4_shd;

    public UrlsBean() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlSmall() {
        return urlSmall;
    }

    public void setUrlSmall(String urlSmall) {
        this.urlSmall = urlSmall;
    }

    public int getIsGif() {
        return isGif;
    }

    public void setIsGif(int isGif) {
        this.isGif = isGif;
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public String getHd() {
        return hd;
    }

    public void setHd(String hd) {
        this.hd = hd;
    }

    public String getShd() {
        return shd;
    }

    public void setShd(String shd) {
        this.shd = shd;
    }

    public String getMulti_mp4_sd() {
        return multi_mp4_sd;
    }

    public void setMulti_mp4_sd(String multi_mp4_sd) {
        this.multi_mp4_sd = multi_mp4_sd;
    }

    public String getMulti_mp4_hd() {
        return multi_mp4_hd;
    }

    public void setMulti_mp4_hd(String multi_mp4_hd) {
        this.multi_mp4_hd = multi_mp4_hd;
    }

    public String getMulti_mp4_shd() {
        return multi_mp4_shd;
    }

    public void setMulti_mp4_shd(String multi_mp4_shd) {
        this.multi_mp4_shd = multi_mp4_shd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id comes first because createFromParcel reads it first through setId; a reader and
        // writer that disagree on order would put each value into the wrong field.
        dest.writeString(getId());
        dest.writeString(url);
        dest.writeString(urlSmall);
        // isGif is the only int, written between urlSmall and sd; createFromParcel must read it
        // with readInt at this same position or every later string shifts.
        dest.writeInt(isGif);
        dest.writeString(sd);
        dest.writeString(hd);
        dest.writeString(shd);
        dest.writeString(multi_mp4_sd);
        dest.writeString(multi_mp4_hd);
        dest.writeString(multi_mp4_shd);
    }

    public static final Creator<UrlsBean> CREATOR = new Creator<UrlsBean>() {
        @Override
        public UrlsBean createFromParcel(Parcel source) {
            // Built with the no-argument constructor, then each field set in the order
            // writeToParcel wrote it.
            UrlsBean bean = new UrlsBean();
            bean.setId(source.readString());
            bean.url = source.readString();
            bean.urlSmall = source.readString();
            bean.isGif = source.readInt();
            bean.sd = source.readString();
            bean.hd = source.readString();
            bean.shd = source.readString();
            bean.multi_mp4_sd = source.readString();
            bean.multi_mp4_hd = source.readString();
            bean.multi_mp4_shd = source.readString();
            return bean;
        }

        @Override
        public UrlsBean[] newArray(int size) {
            return new UrlsBean[size];
        }
    };
}
