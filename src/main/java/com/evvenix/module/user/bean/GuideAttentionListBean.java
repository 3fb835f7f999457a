/*
 * A plain bean carrying a list of attention data beans. The list stays null until setData is
 * called.
 */
package com.evvenix.module.user.bean;

import com.evvenix.attention.bean.AttentionDataBean;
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
