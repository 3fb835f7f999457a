/*
 * Holds the AttentionDataBean list parsed from the recommended-users response in AttentionDao. It
 * is null until set or parsed.
 */
package com.evvenix.attention.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

public class GuideAttentionListBean extends BaseBean {


    private ArrayList<AttentionDataBean> data;

    public ArrayList<AttentionDataBean> getData() {
        return data;
    }

    public void setData(ArrayList<AttentionDataBean> data) {
        this.data = data;
    }

}
