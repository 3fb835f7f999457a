/*
 * Holds one reply or comment notice: the comment that triggered it and its author (the from_
 * fields), what it answers (the to_ fields), and the post and topic it belongs to, all as strings
 * with plain getters and setters that do no checks or conversions. It extends BaseBean, overriding
 * getId and setId with its own id field, and implements Parcelable so it can be put into a Parcel.
 * No field values travel that way: writeToParcel writes nothing, and the CREATOR returns a new,
 * empty TopicTip without reading the parcel.
 */
package com.evvenix.module.sns.topic.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvenix.bean.BaseBean;

/**
 * Every field starts as null and stays null until its setter is called; no constructor is
 * declared, so parseFromParcel uses the implicit no-argument one.
 */
public class TopicTip extends BaseBean implements Parcelable {
    /**
     * Backs the overridden getId and setId, so a call through a BaseBean reference reads and
     * writes this field rather than BaseBean's own implementation.
     */
    private String id;
    private String from_user_id;// 评论者用户ID
    private String from_user_avatar;// 评论者头像
    private String from_type;// 评论者类型
    private String from_username;// 评论者用户名
    private String from_id;// 评论ID
    private String from_content;// 评论内容
    private String action_type;// 消息类型
    private String to_user_id;// 被回复的用户ID
    private String to_user_avatar;// 被回复用户头像
    private String to_id;// 被回复的ID
    private String to_type;// 被回复者类型
    private String to_content;// 被回复的内容
    /**
     * Kept as the raw string passed to setCreate_time; nothing here parses or formats it.
     */
    private String create_time;
    private String post_user_name;
    private String topic_user_name;
    private String game;
    private String related_id;
    private String from_floor;
    private String from_pre_id;
    private String sort;
    private String post_id;
    private String frompost_status;
    private String topost_status;
    private String topic_id;// 话题ID
    private String topic_type;
    private String topic_status;
    private String userLogoFrameId;// 头像框id

    public String getRelated_id() {
        return related_id;
    }

    public void setRelated_id(String related_id) {
        this.related_id = related_id;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setFrom_pre_id(String from_pre_id) {
        this.from_pre_id = from_pre_id;
    }

    public String getFrom_pre_id() {
        return from_pre_id;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getFrom_user_id() {
        return from_user_id;
    }

    public String getFrom_user_avatar() {
        return from_user_avatar;
    }

    public String getFrom_type() {
        return from_type;
    }

    public void setFrom_username(String from_username) {
        this.from_username = from_username;
    }

    public String getFrom_username() {
        return from_username;
    }

    public String getFrom_id() {
        return from_id;
    }

    public String getFrom_content() {
        return from_content;
    }

    public String getAction_type() {
        return action_type;
    }

    public String getTo_user_id() {
        return to_user_id;
    }

    public String getTo_user_avatar() {
        return to_user_avatar;
    }

    public String getTo_id() {
        return to_id;
    }

    public String getTo_type() {
        return to_type;
    }

    public String getTo_content() {
        return to_content;
    }

    public String getPost_user_name() {
        return post_user_name;
    }

    public String getTopic_user_name() {
        return topic_user_name;
    }

    public void setPost_user_name(String post_user_name) {
        this.post_user_name = post_user_name;
    }

    public void setTopic_user_name(String topic_user_name) {
        this.topic_user_name = topic_user_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public void setFrom_user_id(String from_user_id) {
        this.from_user_id = from_user_id;
    }

    public void setFrom_user_avatar(String from_user_avatar) {
        this.from_user_avatar = from_user_avatar;
    }

    public void setFrom_type(String from_type) {
        this.from_type = from_type;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public void setFrom_content(String from_content) {
        this.from_content = from_content;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    public void setTo_user_id(String to_user_id) {
        this.to_user_id = to_user_id;
    }

    public void setTo_user_avatar(String to_user_avatar) {
        this.to_user_avatar = to_user_avatar;
    }

    public void setTo_id(String to_id) {
        this.to_id = to_id;
    }

    public void setTo_type(String to_type) {
        this.to_type = to_type;
    }

    public void setTo_content(String to_content) {
        this.to_content = to_content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getFrom_floor() {
        return from_floor;
    }

    public void setFrom_floor(String from_floor) {
        this.from_floor = from_floor;
    }

    public String getFrompost_status() {
        return frompost_status;
    }

    public void setFrompost_status(String frompost_status) {
        this.frompost_status = frompost_status;
    }

    public String getTopost_status() {
        return topost_status;
    }

    public void setTopost_status(String topost_status) {
        this.topost_status = topost_status;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getTopic_type() {
        return topic_type;
    }

    public void setTopic_type(String topic_type) {
        this.topic_type = topic_type;
    }

    public String getTopic_status() {
        return topic_status;
    }

    public void setTopic_status(String topic_status) {
        this.topic_status = topic_status;
    }

    public String getUserLogoFrameId() {
        return userLogoFrameId;
    }

    public void setUserLogoFrameId(String userLogoFrameId) {
        this.userLogoFrameId = userLogoFrameId;
    }

    /**
     * Returns 0 because no field is a file descriptor; Android uses this value only to flag
     * special contents such as CONTENTS_FILE_DESCRIPTOR.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes no fields; anything written here has to be read back in the same order inside
     * parseFromParcel, because a Parcel is read in sequence and has no keys.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Android looks up this public static field by the name CREATOR when rebuilding a TopicTip, or
     * an array of them, from a Parcel. Both callbacks only delegate to the helper methods declared
     * inside it.
     */
    public static final Parcelable.Creator<TopicTip> CREATOR = new Parcelable.Creator() {
        @Override
        public TopicTip createFromParcel(Parcel source) {
            return parseFromParcel(source);
        }

        @Override
        public TopicTip[] newArray(int size) {
            return newTopicTipArray(size);
        }

        // Creates a TopicTip without reading from source, so every field of the result, id
        // included, is null and the parcel's read position does not move.
        public TopicTip parseFromParcel(Parcel source) {
            TopicTip tip = new TopicTip();
            return tip;
        }

        // Allocates an array of the requested size whose slots are all null; a size of 0 gives an
        // empty array, and a negative size throws NegativeArraySizeException.
        public TopicTip[] newTopicTipArray(int size) {
            return new TopicTip[size];
        }

    };
}
