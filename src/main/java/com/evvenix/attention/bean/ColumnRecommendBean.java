/*
 * Serves a list of ColumnSubcribedBean.Columns as a ListBean page, answering size, item and
 * whole-list queries from one data field. Each query guards against a null list.
 */
package com.evvenix.attention.bean;

import com.evvenix.bean.ListBean;

import java.util.List;

/***
 * 推荐专栏栏目实体类
 */
public class ColumnRecommendBean extends ListBean<ColumnSubcribedBean.Columns,ColumnRecommendBean> {


    private List<ColumnSubcribedBean.Columns> data;

    public List<ColumnSubcribedBean.Columns> getData() {
        return data;
    }

    public void setData(List<ColumnSubcribedBean.Columns> data) {
        this.data = data;
    }

    @Override
    public int getSize() {
        // A list that was never set counts as empty rather than throwing.
        return data != null ? data.size() : 0;
    }

    @Override
    public ColumnSubcribedBean.Columns getItem(int position) {
        if (data != null) {
            // A position past the end returns null instead of throwing. A negative position still
            // reaches data.get and throws.
            if (position < data.size())
                return data.get(position);
        }
        return null;
    }

    @Override
    public List<ColumnSubcribedBean.Columns> getItemList() {
        return data;
    }

    @Override
    public void addNewData(ColumnRecommendBean data) {

    }

    @Override
    public void addOldData(ColumnRecommendBean data) {

    }
}
