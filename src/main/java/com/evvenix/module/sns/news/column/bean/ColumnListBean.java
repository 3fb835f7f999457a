/*
 * Wraps a list of columns as a ListBean page, answering size and indexed lookups from its data
 * list and treating a list that was never set as empty.
 */
package com.evvenix.module.sns.news.column.bean;

import com.evvenix.attention.bean.ColumnSubcribedBean;
import com.evvenix.bean.ListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 专栏列表
 */
public class ColumnListBean extends ListBean<ColumnSubcribedBean.Columns, ColumnListBean> {

    public ArrayList<ColumnSubcribedBean.Columns> getData() {
        return data;
    }

    public void setData(ArrayList<ColumnSubcribedBean.Columns> data) {
        this.data = data;
    }

    private ArrayList<ColumnSubcribedBean.Columns> data;

    @Override
    public int getSize() {
        // Reports zero when no list has been set, so callers can loop over it without a null
        // check.
        return data != null ? data.size() : 0;
    }

    @Override
    public ColumnSubcribedBean.Columns getItem(int position) {
        // Returns null instead of throwing for a missing list or a position at or past the end,
        // e.g. position 3 on a three-item list gives null.
        return data != null && position < data.size() ? data.get(position) : null;
    }

    @Override
    public void addOldData(ColumnListBean newsLatestBean) {

    }

    @Override
    public void addNewData(ColumnListBean newsLatestBean) {

    }

    @Override
    public List<ColumnSubcribedBean.Columns> getItemList() {
        return data;
    }
}
