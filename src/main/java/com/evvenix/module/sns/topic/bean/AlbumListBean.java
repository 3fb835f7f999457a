package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of albums (competition.getheaderbytagid): collections of articles.
 */
public class AlbumListBean extends ListBean<AlbumListBean.AlbumBean, AlbumListBean> {

    private ArrayList<AlbumBean> data = new ArrayList<AlbumBean>();

    public ArrayList<AlbumBean> getData() {
        return data;
    }

    public void setData(ArrayList<AlbumBean> data) {
        this.data = data;
    }

    @Override
    public int getSize() {
        return data != null ? data.size() : 0;
    }

    @Override
    public AlbumBean getItem(int position) {
        return data != null && position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public List<AlbumBean> getItemList() {
        return data;
    }

    /**
     * Puts a newer page before the items held.
     */
    @Override
    public void addNewData(AlbumListBean newData) {
        if (newData != null && newData.getData() != null) {
            data.addAll(0, newData.getData());
        }
    }

    /**
     * Puts an older page after the items held.
     */
    @Override
    public void addOldData(AlbumListBean oldData) {
        if (oldData != null && oldData.getData() != null) {
            data.addAll(oldData.getData());
        }
    }

    /**
     * An album: id, title, cover_url, topic_count (how many articles); name and pic: the
     * album's name and cover picture as the album grid shows them.
     */
    public static class AlbumBean extends BaseBean {
        private String title;
        private String cover_url;
        private String topic_count;
        private String name;
        private String pic;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCover_url() {
            return cover_url;
        }

        public void setCover_url(String cover_url) {
            this.cover_url = cover_url;
        }

        public String getTopic_count() {
            return topic_count;
        }

        public void setTopic_count(String topic_count) {
            this.topic_count = topic_count;
        }
    }
}
