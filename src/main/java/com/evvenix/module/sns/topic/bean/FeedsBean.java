/*
 * Holds one feed post as plain fields with getters and setters, plus four nested value types for
 * its images, videos, topic links and bound equipment. Most values, counts and flags included, are
 * stored as the raw strings or ints that were set, and only isUp and isSticky turn a string flag
 * into a boolean. The getters for images, videos and topic relations create and keep an empty list
 * when their field is null. Callers can therefore iterate or add without a null check, and
 * whatever they add stays in the stored list.
 */
package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * 动态bean
 */
public class FeedsBean extends BaseBean {
    private String id;
    private String user_id;
    private String gender;//	作者性别
    private String user_name;
    private String avatar_url;
    private String service_area_name;//	服务器名称
    private String publish_time;
    private String is_up;
    private String sticky_type;//0 不置顶 1代表普通置顶，2代表同城置顶，3代表游戏置顶 ，4代表全局置顶
    private String sort;
    private String content;
    private String good_count;
    private String comment_count;
    private String image_count;
    /**
     * Null until getImages is first called, and setImages may put null back; the getter covers
     * both cases.
     */
    private ArrayList<FeedsImageBean> images;
    private int status;
    /**
     * Starts as an empty list, but setDynamic_topic_relations may store null, which
     * getDynamic_topic_relations then replaces with a new empty list.
     */
    private ArrayList<TopicRelationBean> dynamic_topic_relations = new ArrayList<>(); // 话题列表
    // 动态来源：ANDROID，IOS
    // WEB，admin，quxue，lol，cssj，sdgj，admin2，admin3
    // ljdd，ljdd_h5，lolmini，pk2h5，mobilegame
    // csgo，csgo_h5，dnf，dnf_h5
    // thirdgame
    private String source;
    //实名认证信息
    private String certification_describes;
    private String certification_title;
    //已绑定的装备信息
    private BindInfo gameBindInfo;

    // 头像挂件ID
    private String userLogoFrameId;
    /**
     * Null until getVideos is first called; unlike dynamic_topic_relations it has no initial list.
     */
    private ArrayList<FeedsVideosBean> videos;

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

    /**
     * Creates the list on first call when the field is null and stores it, so later calls return
     * the same instance and items a caller adds remain on the bean.
     */
    public ArrayList<FeedsVideosBean> getVideos() {
        if (videos==null){
            videos=new ArrayList<>();
        }
        return videos;
    }

    /**
     * Stores the caller's list reference itself; null is accepted because getVideos rebuilds an
     * empty list on the next read.
     */
    public void setVideos(ArrayList<FeedsVideosBean> videos) {
        this.videos = videos;
    }

    /**
     * Overrides the BaseBean accessor and returns this post's own id field.
     */
    @Override
    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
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

    /**
     * Comparing with the literal on the left keeps this null-safe: null, "0", " 1" or any value
     * other than exactly "1" gives false.
     */
    public boolean isUp() {
        return "1".equals(is_up);
    }

    /**
     * True only for exactly "1"; the other sticky kinds listed on the field, such as "2" or "4",
     * and null all give false here, so use getSticky_type when the kind matters.
     */
    public boolean isSticky() {
        return "1".equals(sticky_type);
    }

    public void setSticky_type(String sticky_type) {
        this.sticky_type = sticky_type;
    }

    public String getSort() {
        return sort;
    }

    public String getContent() {
        return content;
    }

    /**
     * Counts come back as the raw strings that were set; nothing in this class parses or clamps
     * them, unlike TopicBean.setComment_count.
     */
    public String getGood_count() {
        return good_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    public String getImage_count() {
        return image_count;
    }

    /**
     * Same lazy pattern as getVideos: a null field becomes a stored empty list, so the result is
     * never null.
     */
    public ArrayList<FeedsImageBean> getImages() {
        if (images == null) {
            images = new ArrayList<>();
        }
        return images;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getService_area_name() {
        return service_area_name;
    }

    public void setService_area_name(String service_area_name) {
        this.service_area_name = service_area_name;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    /**
     * Stores the raw flag read by both isUp and getIs_up; only "1" reads as up.
     */
    public void setIs_up(String is_up) {
        this.is_up = is_up;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGood_count(String good_count) {
        this.good_count = good_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUserLogoFrameId() {
        return userLogoFrameId;
    }

    public void setUserLogoFrameId(String userLogoFrameId) {
        this.userLogoFrameId = userLogoFrameId;
    }

    public void setImage_count(String image_count) {
        this.image_count = image_count;
    }

    public void setImages(ArrayList<FeedsImageBean> images) {
        this.images = images;
    }

    public ArrayList<TopicRelationBean> getDynamic_topic_relations() {
        if (dynamic_topic_relations == null) {
            dynamic_topic_relations = new ArrayList<>();
        }
        return dynamic_topic_relations;
    }

    public void setDynamic_topic_relations(ArrayList<TopicRelationBean> dynamic_topic_relations) {
        this.dynamic_topic_relations = dynamic_topic_relations;
    }

    /**
     * Kept as an int that defaults to 0 when never set, whereas TopicBean keeps its is_fav as a
     * string.
     */
    private int is_fav;

    public int getIs_fav() {
        return is_fav;
    }

    public void setIs_fav(int is_fav) {
        this.is_fav = is_fav;
    }

    private int is_dynamic;

    public int getIs_dynamic() {
        return is_dynamic;
    }

    public void setIs_dynamic(int is_dynamic) {
        this.is_dynamic = is_dynamic;
    }

    /**
     * Like the other int fields here, this is 0 when never set, so 0 cannot be told apart from a
     * missing value.
     */
    private int service_area_type;

    public int getService_area_type() {
        return service_area_type;
    }

    public void setService_area_type(int service_area_type) {
        this.service_area_type = service_area_type;
    }

    private int is_recommend;

    public int getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private int service_area_id;

    public int getService_area_id() {
        return service_area_id;
    }

    public void setService_area_id(int service_area_id) {
        this.service_area_id = service_area_id;
    }

    /**
     * Returns the raw value, keeping the distinction between sticky kinds that isSticky reduces to
     * a single yes or no.
     */
    public String getSticky_type() {
        return sticky_type;
    }

    public String getIs_up() {
        return is_up;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Reads is_content, which is declared just below these accessors and is 0 until set.
     */
    public int getIs_content() {
        return is_content;
    }

    public void setIs_content(int is_content) {
        this.is_content = is_content;
    }

    // 0 官方  1 精彩
    private int is_content;
    /**
     * 某游戏动态的游戏别名
     */
    private String game_alias;

    public String getGame_alias() {
        return game_alias;
    }

    public void setGame_alias(String game_alias) {
        this.game_alias = game_alias;
    }

    /**
     * 认证信息
     */
    public String getCertification_describes() {
        return certification_describes;
    }

    public void setCertification_describes(String certification_describes) {
        this.certification_describes = certification_describes;
    }

    public String getCertification_title() {
        return certification_title;
    }

    public void setCertification_title(String certification_title) {
        this.certification_title = certification_title;
    }

    /**
     * May return null; unlike the list fields, no default object is created.
     */
    public BindInfo getGameBindInfo() {
        return gameBindInfo;
    }

    public void setGameBindInfo(BindInfo gameBindInfo) {
        this.gameBindInfo = gameBindInfo;
    }

    public String getUser_role_type() {
        return user_role_type;
    }

    public void setUser_role_type(String user_role_type) {
        this.user_role_type = user_role_type;
    }

    /**
     * One image of a post. Width and height are strings, so a caller needing numbers must parse
     * them; is_gif is a public field with no accessor and starts at 0.
     */
    public static class FeedsImageBean {
        private String id;
        private String width;
        private String height;
        private String url;
        private String small_url;
        public int is_gif = 0;

        public String getId() {
            return id;
        }

        public String getWidth() {
            return width;
        }

        public String getHeight() {
            return height;
        }

        public String getUrl() {
            return url;
        }

        public String getSmall_url() {
            return small_url;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSmall_url(String small_url) {
            this.small_url = small_url;
        }
    }

    /**
     * One video of a post, with strings named hd, shd and sd alongside cover_url, source_url and
     * the ids; every field is null until set and has no lazy default.
     */
    public static class FeedsVideosBean{
        private String game;
        private String video_type;
        private String cover_url;
        private String hd;
        private String shd;
        private String sd;
        private String source_url;
        private String video_id;

        public String getGame() {
            return game;
        }

        public void setGame(String game) {
            this.game = game;
        }

        public String getCover_url() {
            return cover_url;
        }

        public void setCover_url(String cover_url) {
            this.cover_url = cover_url;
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

        public String getSd() {
            return sd;
        }

        public void setSd(String sd) {
            this.sd = sd;
        }

        public String getSource_url() {
            return source_url;
        }

        public void setSource_url(String source_url) {
            this.source_url = source_url;
        }

        public String getVideo_id() {
            return video_id;
        }

        public void setVideo_id(String video_id) {
            this.video_id = video_id;
        }

        public String getVideo_type() {
            return video_type;
        }

        public void setVideo_type(String video_type) {
            this.video_type = video_type;
        }
    }

    /**
     * Pairs a topic id with its title; dynamic_topic_relations holds a list of these.
     */
    public static class TopicRelationBean {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * 装备信息
     */
    public static class BindInfo {
        private String career;

        public String getCareer() {
            return career;
        }

        public void setCareer(String career) {
            this.career = career;
        }
    }

}
