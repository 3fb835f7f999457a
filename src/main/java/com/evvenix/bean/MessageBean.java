/*
 * Message record that moves between Android components as a Parcelable. writeToParcel and the
 * CREATOR's readFromParcel share one fixed field order: title first, then the match fields, the
 * serialized link and data list, the remaining strings, and finally isShowTip packed as an int.
 * link and data go through writeSerializable, so LinkBean and the list's MessageDataBean items
 * must be Serializable. getId and setId override BaseBean members and are backed by this class's
 * own id field.
 */
package com.evvenix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MessageBean extends BaseBean implements Parcelable {
    private int match_id;
    private String game;
    private String logo;
    /**
     * The unread count is held as a String, as are max_id, id and create_time, while match_id and
     * timestamp are ints.
     */
    private String unread;
    private int timestamp;
    private String text;
    private LinkBean link;
    /**
     * Starts as an empty list, but setData and readFromParcel can replace it, including with null.
     */
    private ArrayList<MessageDataBean> data = new ArrayList<MessageDataBean>();

    private String max_id;
    private String type;
    private String id;
    private String title;
    private String content;
    private String avatar_url;
    private String create_time;
    /**
     * Public field, true on every new instance.
     */
    public boolean isShowTip = true;

    public int getMatch_id() {
        return match_id;
    }

    public void setMatch_id(int match_id) {
        this.match_id = match_id;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLink(LinkBean link) {
        this.link = link;
    }
    public void setData(ArrayList<MessageDataBean> data) {
        this.data = data;
    }

    public String getText() {
        return text;
    }

    public LinkBean getLink() {
        return link;
    }

    public ArrayList<MessageDataBean> getData() {
        return data;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Every field is written; readFromParcel must read the same fields in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(match_id);
        dest.writeString(game);
        dest.writeString(logo);
        dest.writeString(unread);
        dest.writeInt(timestamp);
        dest.writeString(text);
        // link and data are embedded using Java serialization; a null value is written as null and
        // read back as null.
        dest.writeSerializable(link);
        dest.writeSerializable(data);
        dest.writeString(max_id);
        dest.writeString(type);
        dest.writeString(id);
        dest.writeString(content);
        dest.writeString(avatar_url);
        dest.writeString(create_time);
        // The flag is stored as 1 or 0 and turned back into a boolean with != 0 on read.
        dest.writeInt(isShowTip ? 1 : 0);
    }

    public void setMax_id(String max_id) {
        this.max_id = max_id;
    }

    public String getMax_id() {
        return max_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getUnread() {
        return unread;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    /**
     * Raw Parcelable.Creator: createFromParcel and newArray are typed as Object and Object[] and
     * delegate to the typed helpers, which build a MessageBean and a MessageBean[].
     */
    public static final Parcelable.Creator<MessageBean> CREATOR = new Parcelable.Creator() {

        @Override
        public Object createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newArrayOf(size);
        }

        public MessageBean readFromParcel(Parcel source) {
            // Built through the no-arg constructor, so data starts as a fresh empty list and
            // isShowTip as true before the parcel values overwrite both.
            MessageBean bean = new MessageBean();
            bean.title = source.readString();
            bean.match_id = source.readInt();
            bean.game = source.readString();
            bean.logo = source.readString();
            bean.unread = source.readString();
            bean.timestamp = source.readInt();
            bean.text = source.readString();
            bean.link = (LinkBean) source.readSerializable();
            // Unchecked cast: the element type of the list is not verified when read.
            bean.data = (ArrayList<MessageDataBean>) source.readSerializable();
            bean.max_id = source.readString();
            bean.type = source.readString();
            bean.id = source.readString();
            bean.content = source.readString();
            bean.avatar_url = source.readString();
            bean.create_time = source.readString();
            bean.isShowTip = source.readInt() != 0;
            return bean;
        }

        public MessageBean[] newArrayOf(int size) {
            return new MessageBean[size];
        }

    };
}
