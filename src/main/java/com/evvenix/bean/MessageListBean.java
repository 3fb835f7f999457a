package com.evvenix.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of messages (announcements, match notices, message groups). list_size is the page size
 * the server uses, so a page shorter than it is the last one.
 */
public class MessageListBean extends ListBean<MessageBean, MessageListBean> {

    private ArrayList<MessageBean> data = new ArrayList<MessageBean>();

    public ArrayList<MessageBean> getData() {
        return data;
    }

    public void setData(ArrayList<MessageBean> data) {
        this.data = data;
    }

    @Override
    public int getSize() {
        return data != null ? data.size() : 0;
    }

    @Override
    public MessageBean getItem(int position) {
        return data != null && position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public List<MessageBean> getItemList() {
        return data;
    }

    /**
     * Puts a newer page before the messages held.
     */
    @Override
    public void addNewData(MessageListBean newData) {
        if (newData != null && newData.getData() != null) {
            data.addAll(0, newData.getData());
        }
    }

    /**
     * Puts an older page after the messages held.
     */
    @Override
    public void addOldData(MessageListBean oldData) {
        if (oldData != null && oldData.getData() != null) {
            data.addAll(oldData.getData());
        }
    }
}
