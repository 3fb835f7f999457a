package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's chat friends or blacklist (im.getfriendslist, im.getblacklist). The list carries a
 * version: is_update is false when the list is unchanged since the version sent, and then data is
 * left out.
 */
public class FriendListBean extends ListBean<FriendListBean.FriendBean, FriendListBean> {

    private ArrayList<FriendBean> data = new ArrayList<FriendBean>();
    private long version;
    private boolean is_update;

    public ArrayList<FriendBean> getData() {
        return data;
    }

    public void setData(ArrayList<FriendBean> data) {
        this.data = data;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public boolean is_update() {
        return is_update;
    }

    public void setIs_update(boolean is_update) {
        this.is_update = is_update;
    }

    @Override
    public int getSize() {
        return data != null ? data.size() : 0;
    }

    @Override
    public FriendBean getItem(int position) {
        return data != null && position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public List<FriendBean> getItemList() {
        return data;
    }

    /**
     * Puts a newer page before the items held.
     */
    @Override
    public void addNewData(FriendListBean newData) {
        if (newData != null && newData.getData() != null) {
            data.addAll(0, newData.getData());
        }
    }

    /**
     * Puts an older page after the items held.
     */
    @Override
    public void addOldData(FriendListBean oldData) {
        if (oldData != null && oldData.getData() != null) {
            data.addAll(oldData.getData());
        }
    }

    /**
     * A user: id, im_id (chat account), nickname, avatar, self_explicable (the signature).
     */
    public static class FriendBean extends BaseBean {
        private String im_id;
        private String nickname;
        private String avatar;
        private String self_explicable;

        public String getIm_id() {
            return im_id;
        }

        public void setIm_id(String im_id) {
            this.im_id = im_id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getSelf_explicable() {
            return self_explicable;
        }

        public void setSelf_explicable(String self_explicable) {
            this.self_explicable = self_explicable;
        }
    }
}
