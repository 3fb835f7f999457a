package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.ListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's comment notifications. A page shorter than list_size is the last one.
 */
public class TopicTipListBean extends ListBean<TopicTip, TopicTipListBean> {

    private ArrayList<TopicTip> data = new ArrayList<TopicTip>();

    public ArrayList<TopicTip> getData() {
        return data;
    }

    public void setData(ArrayList<TopicTip> data) {
        this.data = data;
    }

    @Override
    public int getSize() {
        return data != null ? data.size() : 0;
    }

    @Override
    public TopicTip getItem(int position) {
        return data != null && position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public List<TopicTip> getItemList() {
        return data;
    }

    /**
     * Puts a newer page before the items held.
     */
    @Override
    public void addNewData(TopicTipListBean newData) {
        if (newData != null && newData.getData() != null) {
            data.addAll(0, newData.getData());
        }
    }

    /**
     * Puts an older page after the items held.
     */
    @Override
    public void addOldData(TopicTipListBean oldData) {
        if (oldData != null && oldData.getData() != null) {
            data.addAll(oldData.getData());
        }
    }
}
