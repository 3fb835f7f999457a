package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.ListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of feed posts (the square, hot and friends' feeds, a user's posts). is_attention is "0"
 * when the user follows nobody yet, so the friends' feed shows recommendations instead.
 */
public class FeedsListBean extends ListBean<FeedsBean, FeedsListBean> {

    private ArrayList<FeedsBean> data = new ArrayList<FeedsBean>();
    private String is_attention;
    /**
     * How many posts the whole list holds (a user's posts: shown in his profile's title row).
     */
    private String total_size;

    public ArrayList<FeedsBean> getData() {
        return data;
    }

    public void setData(ArrayList<FeedsBean> data) {
        this.data = data;
    }

    public String getIs_attention() {
        return is_attention;
    }

    public void setIs_attention(String is_attention) {
        this.is_attention = is_attention;
    }

    public String getTotal_size() {
        return total_size;
    }

    public void setTotal_size(String total_size) {
        this.total_size = total_size;
    }

    @Override
    public int getSize() {
        return data != null ? data.size() : 0;
    }

    @Override
    public FeedsBean getItem(int position) {
        return data != null && position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public List<FeedsBean> getItemList() {
        return data;
    }

    /**
     * Puts a newer page before the items held.
     */
    @Override
    public void addNewData(FeedsListBean newData) {
        if (newData != null && newData.getData() != null) {
            data.addAll(0, newData.getData());
        }
    }

    /**
     * Puts an older page after the items held.
     */
    @Override
    public void addOldData(FeedsListBean oldData) {
        if (oldData != null && oldData.getData() != null) {
            data.addAll(oldData.getData());
        }
    }
}
