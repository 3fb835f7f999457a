/*
 * Wraps a list of community groups for the generic list-bean base and exposes the data list
 * directly as the item list.
 */
package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.ListBean;

import java.util.List;

public class CommunityAllResultBean extends ListBean<CommunityListBeans,CommunityAllResultBean> {

    private List<CommunityListBeans> data;


    public List<CommunityListBeans> getData() {
        return data;
    }

    public void setData(List<CommunityListBeans> data) {
        this.data = data;
    }
    @Override
    public int getSize() {
        return data.size();
    }

    @Override
    public CommunityListBeans getItem(int pos) {
        // Returns null for an empty list; otherwise pos must be in range. data must be set before
        // this or getSize is called.
        return data.size() > 0 ? data.get(pos) : null;
    }

    @Override
    public List<CommunityListBeans> getItemList() {
        return data;
    }

    @Override
    public void addNewData(CommunityAllResultBean bean) {
    }

    @Override
    public void addOldData(CommunityAllResultBean bean) {
    }

}
