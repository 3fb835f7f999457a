/*
 * Holds one comment's data: ids, author and reply-target details, counters and flags (most of them
 * stored as strings), plus images, text and nested comments. A comment can hold a list of nested
 * comments and a parent of the same type, so comments can form trees and chains.
 * UserReplyListAdapter reads user_name and content from such beans to build its reply-to line. As
 * a Parcelable it carries only the title; every other field comes back at its default after
 * unparceling.
 */
package com.evvenix.module.sns.topic.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class CommentBean extends BaseBean implements Parcelable {
    private String id;
    private String publish_time;
    private String user_name;
    private String to_user_name;
    private String user_id;
    private String to_user_id;
    private String to_user_is_lz;
    private String is_lz;
    private String avatar_url;
    private String userLogoFrameId;

    private String is_up;
    private String content;
    private String good_count;
    private String down_count;
    private String comment_count;
    private String title;
    private String status;
    private String is_editor;
    private String sort;

    /**
     * Starts as an empty list, so a fresh bean never returns null here, but setComments may
     * replace it with any list, null included.
     */
    private List<CommentBean> comments = new ArrayList<>();// 楼中楼

    private ArrayList<FeedsBean.FeedsImageBean> images;
    /**
     * Another comment of the same type that this one refers to; null when none was set.
     */
    private CommentBean parent;

    private String content_raw;
    private String more_second;
    /**
     * Defaults for any bean built by the constructor or by unparceling: not an empty-view marker,
     * delete flag set, zero images.
     */
    private boolean isEmptyView = false;
    private boolean mDelete = true;
    private int image_count;

    private String support;

    private String topic_id;
    private String gender;
    private String is_lock;

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getIs_lock() {
        return is_lock;
    }

    public void setIs_lock(String is_lock) {
        this.is_lock = is_lock;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    public void setComments(List<CommentBean> comments) {
        this.comments = comments;
    }

    public List<CommentBean> getComments() {
        return comments;
    }

    public ArrayList<FeedsBean.FeedsImageBean> getImages() {
        // Creates and stores an empty list on the first call when none is set, so the result is
        // never null and items added to it stay with this bean.
        if (images == null) {
            images = new ArrayList<FeedsBean.FeedsImageBean>();
        }
        return images;
    }

    public void setImages(ArrayList<FeedsBean.FeedsImageBean> images) {
        this.images = images;
    }

    public CommentBean getParent() {
        return parent;
    }

    public void setParent(CommentBean parent) {
        this.parent = parent;
    }

    public void setIs_lz(String is_lz) {
        this.is_lz = is_lz;
    }

    public String getIs_lz() {
        return is_lz;
    }

    public void setContent_raw(String content_raw) {
        this.content_raw = content_raw;
    }

    public String getContent_raw() {
        return content_raw;
    }

    public void setEmptyView(boolean isEmptyView) {
        this.isEmptyView = isEmptyView;
    }

    public boolean isEmptyView() {
        return isEmptyView;
    }

    public String getMore_second() {
        return more_second;
    }

    public void setMore_second(String more_second) {
        this.more_second = more_second;
    }

    public String getIs_editor() {
        return is_editor;
    }

    public void setIs_editor(String is_editor) {
        this.is_editor = is_editor;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTo_user_is_lz() {
        return to_user_is_lz;
    }

    public void setTo_user_is_lz(String to_user_is_lz) {
        this.to_user_is_lz = to_user_is_lz;
    }

    public void setTo_user_id(String to_user_id) {
        this.to_user_id = to_user_id;
    }

    public void setTo_user_name(String to_user_name) {
        this.to_user_name = to_user_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getTo_user_id() {
        return to_user_id;
    }

    public String getTo_user_name() {
        return to_user_name;
    }

    public String getDown_count() {
        return down_count;
    }

    public void setDown_count(String down_count) {
        this.down_count = down_count;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getIs_up() {
        return is_up;
    }

    public String getContent() {
        return content;
    }

    public String getGood_count() {
        return good_count;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * Writes the same avatar_url field as setAvatar_url, so either spelling sets the avatar.
     */
    public void setAvater_url(String avater_url) {
        this.avatar_url = avater_url;
    }

    public void setIs_up(String is_up) {
        this.is_up = is_up;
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

    /**
     * Overrides the base bean's id accessors with this class's own field.
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDelete(boolean delete) {
        this.mDelete = delete;
    }

    public boolean getDelete() {
        return mDelete;
    }

    public String getUserLogoFrameId() {
        return userLogoFrameId;
    }

    public void setUserLogoFrameId(String userLogoFrameId) {
        this.userLogoFrameId = userLogoFrameId;
    }

    public String getSupport() {
        return support;
    }

    public void setSupport(String support) {
        this.support = support;
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the title only. createCommentFromParcel must read values in the same order they
        // are written here, so any field added here needs a matching read there.
        dest.writeString(title);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild beans from a parcel; both callbacks
     * delegate to the helpers below.
     */
    public static final Creator<CommentBean> CREATOR = new Creator<CommentBean>() {

        @Override
        public CommentBean[] newArray(int size) {
            return createCommentArray(size);
        }

        @Override
        public CommentBean createFromParcel(Parcel source) {
            return createCommentFromParcel(source);
        }

        public CommentBean createCommentFromParcel(Parcel source) {
            // Starts from a fresh bean, so every field other than title keeps its declared
            // default: comments empty, mDelete true, images rebuilt lazily, strings null.
            CommentBean bean = new CommentBean();
            bean.setTitle(source.readString());
            return bean;
        }

        public CommentBean[] createCommentArray(int size) {
            return new CommentBean[size];
        }

    };

    public int getImage_count() {
        return image_count;
    }

    /**
     * Stored as an int, unlike the string counters above, and independent of the size of the
     * images list.
     */
    public void setImage_count(int count) {
        this.image_count = count;
    }
}
