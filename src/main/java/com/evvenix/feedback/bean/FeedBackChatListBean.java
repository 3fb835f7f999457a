package com.evvenix.feedback.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * A page of the conversation of one feedback (feedback.getuserfeedbackpost). A page shorter
 * than list_size is the last one.
 */
public class FeedBackChatListBean extends BaseBean {

    private ArrayList<FeedBackChatBean> data = new ArrayList<FeedBackChatBean>();
    private int list_size;

    public ArrayList<FeedBackChatBean> getData() {
        return data;
    }

    public void setData(ArrayList<FeedBackChatBean> data) {
        this.data = data;
    }

    public int getList_size() {
        return list_size;
    }

    public void setList_size(int list_size) {
        this.list_size = list_size;
    }
}
