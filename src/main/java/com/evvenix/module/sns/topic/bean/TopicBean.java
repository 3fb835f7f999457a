/*
 * Holds one topic post as string fields with getters and setters, and implements Parcelable so it
 * can be written to and read from an Android Parcel. Every scalar value is kept as the raw value
 * that was set, except comment_count, which setComment_count turns into a non-negative integer
 * string. The list fields start as empty lists, but only getImages rebuilds its list when it is
 * null. writeToParcel and CREATOR carry only title, in matching order. A bean read back from a
 * Parcel therefore has its title, empty initial lists and Java defaults everywhere else.
 */
package com.evvenix.module.sns.topic.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.UrlsBean;
import com.evvenix.bean.VideoBean;

import java.util.ArrayList;

/**
 * 话题bean
 */
public class TopicBean extends BaseBean implements Parcelable {
    private String id;
    private String title;
    private String type;
    private String media_type;
    private String cover_url;
    private String cover_image_url;
    private String image_count;
    /**
     * Null until getImages is first called; the getter then stores an empty list in it.
     */
    private ArrayList<FeedsBean.FeedsImageBean> images;
    private String has_video;
    private String my_sort;
    private String is_editor;
    private String topic_id;
    private String content;
    private String reply_time;
    private String comment_count;
    private String good_count;
    private String down_count;
    private String recommend_time;
    private String user_id;
    private String gender;
    private String service_area_name;
    private String user_name;
    private String publish_time;
    private String avatar_url;
    private String is_up;
    private String is_down;
    private String status;
    private String game_ch;
    private String game;
    private String is_fav;
    private String source;
    private String column_name;
    /**
     * These start as empty lists, but their setters store whatever they are given, null included,
     * and their getters return it unchanged.
     */
    private ArrayList<UrlsBean> video_image_url = new ArrayList<>();
    private ArrayList<VideoBean> videos = new ArrayList<>();
    private String sticky_type;
    private String essence_type;
    private String share_url;
    private String square_sticky;
    private String is_lock;

    /**
     * 话题类型
     * 0为官方主题
     * 1为精彩内容（即其他）
     * 3为商家
     * 4为游戏
     */
    private String topic_type;

    /**
     * 头像挂件ID
     */
    private String userLogoFrameId;

    /**
     * 是否为楼主
     */
    private String is_lz;

    /**
     * getRecommendCover reads only the first entry of this list.
     */
    private ArrayList<String> recommend_covers = new ArrayList<>();
    /**
     * 作者
     */
    private String author;

    /**
     * 第三方链接
     */
    private String third_url;

    /**
     * Defaults to false; it is the only boolean field and is read through is_third().
     */
    private boolean is_third;

    /**
     * 用户角色
     videoadmin_role 视频小编
     official_role 官方类
     stream_role 游戏推流人员
     component_developers 组件开发人员
     gm 普通玩家
     gm kol V
     gm ks V
     gm master V
     gm angel V
     */
    private String user_role_type;


    public String getUser_role_type() {
        return user_role_type;
    }

    public void setUser_role_type(String user_role_type) {
        this.user_role_type = user_role_type;
    }

    /**
     * A null list is handled by getRecommendCover but is returned as is by getRecommend_covers.
     */
    public void setRecommend_covers(ArrayList<String> recommend_covers) {
        this.recommend_covers = recommend_covers;
    }

    public String getGender() {
        return gender;
    }

    public String getService_area_name() {
        return service_area_name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setService_area_name(String service_area_name) {
        this.service_area_name = service_area_name;
    }

    /**
     * Returns the first cover, or null when the list is null or empty; for example ["a","b"] gives
     * "a" and [] gives null. Since a list size is never negative, the <= 0 test only matches 0.
     */
    public String getRecommendCover() {
        if (recommend_covers == null || recommend_covers.size() <= 0) {
            return null;
        } else {
            return recommend_covers.get(0);
        }
    }

    public String getSquare_sticky() {
        return square_sticky;
    }

    public void setSquare_sticky(String square_sticky) {
        this.square_sticky = square_sticky;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getGood_count() {
        return good_count;
    }

    public void setGood_count(String good_count) {
        this.good_count = good_count;
    }

    public String getIs_lock() {
        return is_lock;
    }

    public void setIs_lock(String is_lock) {
        this.is_lock = is_lock;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public ArrayList<String> getRecommend_covers() {
        return recommend_covers;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setSticky_type(String sticky_type) {
        this.sticky_type = sticky_type;
    }

    public void setEssence_type(String essence_type) {
        this.essence_type = essence_type;
    }

    public String getSticky_type() {
        return sticky_type;
    }

    public String getEssence_type() {
        return essence_type;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public void setIs_lz(String is_lz) {
        this.is_lz = is_lz;
    }

    private String is_top;

    /**
     * Creates and stores an empty list when the field is null, so callers always get a list they
     * can add to.
     */
    public ArrayList<FeedsBean.FeedsImageBean> getImages() {
        if (images == null) {
            images = new ArrayList<>();
        }
        return images;
    }

    public void setImages(ArrayList<FeedsBean.FeedsImageBean> images) {
        this.images = images;

    }

    public String getIs_lz() {
        return is_lz;
    }

    public ArrayList<UrlsBean> getVideo_image_url() {
        return video_image_url;
    }

    public void setVideo_image_url(ArrayList<UrlsBean> video_image_url) {
        this.video_image_url = video_image_url;
    }


    public ArrayList<VideoBean> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoBean> videos) {
        this.videos = videos;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setIs_fav(String is_fav) {
        this.is_fav = is_fav;
    }

    public void setIs_down(String is_down) {
        this.is_down = is_down;
    }

    public void setDown_count(String down_count) {
        this.down_count = down_count;
    }


    public String getIs_fav() {
        return is_fav;
    }

    public String getIs_down() {
        return is_down;
    }

    public String getDown_count() {
        return down_count;
    }

    /**
     * Starts empty; setImage_urls and getImage_urls pass the same reference through without
     * checks.
     */
    private ArrayList<String> image_urls = new ArrayList<>();

    public void setIs_editor(String is_editor) {
        this.is_editor = is_editor;
    }

    public String getIs_editor() {
        return is_editor;
    }

    /**
     * Static access to the same CREATOR instance that Parcel readers use.
     */
    public static Creator<TopicBean> getCreator() {
        return CREATOR;
    }

    public ArrayList<String> getImage_urls() {
        return image_urls;
    }

    public void setImage_urls(ArrayList<String> image_urls) {
        this.image_urls = image_urls;
    }

    public String getTopic_type() {
        return topic_type;
    }

    public void setTopic_type(String topic_type) {
        this.topic_type = topic_type;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public String getIs_up() {
        return is_up;
    }

    public String getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public String getComment_count() {
        return comment_count;
    }

    public String getImage_count() {
        return image_count;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * Writes the same avatar_url field as setAvatar_url, so whichever of the two is called last
     * decides the value.
     */
    public void setAvater_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getUserLogoFrameId() {
        return userLogoFrameId;
    }

    public void setUserLogoFrameId(String userLogoFrameId) {
        this.userLogoFrameId = userLogoFrameId;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public String getReply_time() {
        return reply_time;
    }

    public void setReply_time(String reply_time) {
        this.reply_time = reply_time;
    }

    public String getRecommend_time() {
        return recommend_time;
    }

    public void setRecommend_time(String recommend_time) {
        this.recommend_time = recommend_time;
    }

    public void setIs_up(String is_up) {
        this.is_up = is_up;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setComment_count(String comment_count) {
        // 无法解析或为负数时按0处理
        int i = 0;
        // Any exception from parsing leaves i at 0. This covers a NumberFormatException for null,
        // blank text, letters, surrounding spaces or a value beyond the int range.
        try {
            i = Integer.parseInt(comment_count);
        } catch (Exception e) {
        }
        // The stored string is rebuilt from the int. "12" stores "12", "-3" stores "0", "abc" or
        // null store "0", "2147483648" stores "0", " 7" stores "0" and "007" stores "7".
        this.comment_count = String.valueOf(i >= 0 ? i : 0);
    }

    public void setImage_count(String image_count) {
        this.image_count = image_count;
    }

    /**
     * Overrides the BaseBean accessor and returns this topic's own id field.
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public String getCover_image_url() {
        return cover_image_url;
    }

    public void setCover_image_url(String cover_image_url) {
        this.cover_image_url = cover_image_url;
    }

    public String getMy_sort() {
        return my_sort;
    }

    public void setMy_sort(String my_sort) {
        this.my_sort = my_sort;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHas_video() {
        return has_video;
    }

    public void setHas_video(String has_video) {
        this.has_video = has_video;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getGame_ch() {
        return game_ch;
    }

    public void setGame_ch(String game_ch) {
        this.game_ch = game_ch;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }


    public String getIs_top() {
        return is_top;
    }

    public void setIs_top(String is_top) {
        this.is_top = is_top;
    }

    /**
     * Getter for the boolean flag, named after the field rather than with an is or get prefix.
     */
    public boolean is_third() {
        return is_third;
    }

    public void setIs_third(boolean is_third) {
        this.is_third = is_third;
    }


    public String getThird_url() {
        return third_url;
    }

    public void setThird_url(String third_url) {
        this.third_url = third_url;
    }


    public String getColumn_name() {
        return column_name;
    }

    public void setColumn_name(String column_name) {
        this.column_name = column_name;
    }

    /**
     * Rebuilds beans by reading exactly what writeToParcel wrote. Both sides handle one string,
     * title, so any field added to the parcel must be written and read at the same position on
     * both sides.
     */
    public static final Creator<TopicBean> CREATOR = new Creator<TopicBean>() {

        @Override
        public TopicBean createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public TopicBean[] newArray(int size) {
            return createTopicBeanArray(size);
        }

        // Starts from a new bean, so field initialisers give empty lists for video_image_url,
        // videos, recommend_covers and image_urls, then fills title from the single string
        // written.
        public TopicBean readFromParcel(Parcel source) {
            TopicBean bean = new TopicBean();
            bean.title = source.readString();
            return bean;
        }

        // Returns an array of the requested size with every slot null, as Creator.newArray
        // expects.
        public TopicBean[] createTopicBeanArray(int size) {
            return new TopicBean[size];
        }
    };


    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only title, and flags are not used; CREATOR.readFromParcel reads exactly this one
     * string back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
    }
}
