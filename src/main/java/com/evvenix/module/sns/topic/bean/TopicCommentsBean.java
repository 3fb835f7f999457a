package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.ListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of comments of a post, news article or match, each with its first replies.
 */
public class TopicCommentsBean extends ListBean<CommentBean, TopicCommentsBean> {

    private ArrayList<CommentBean> data = new ArrayList<CommentBean>();

    public ArrayList<CommentBean> getData() {
        return data;
    }

    public void setData(ArrayList<CommentBean> data) {
        this.data = data;
    }

    @Override
    public int getSize() {
        return data != null ? data.size() : 0;
    }

    @Override
    public CommentBean getItem(int position) {
        return data != null && position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public List<CommentBean> getItemList() {
        return data;
    }

    /**
     * Puts a newer page before the items held.
     */
    @Override
    public void addNewData(TopicCommentsBean newData) {
        if (newData != null && newData.getData() != null) {
            data.addAll(0, newData.getData());
        }
    }

    /**
     * Puts an older page after the items held.
     */
    @Override
    public void addOldData(TopicCommentsBean oldData) {
        if (oldData != null && oldData.getData() != null) {
            data.addAll(oldData.getData());
        }
    }
}
