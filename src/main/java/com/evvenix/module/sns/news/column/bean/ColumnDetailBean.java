/*
 * Holds one column's details as the data payload of a response, exposed through a plain getter and
 * setter.
 */
package com.evvenix.module.sns.news.column.bean;

import com.evvenix.attention.bean.ColumnSubcribedBean;
import com.evvenix.bean.BaseBean;

/**
 * 专栏详情
 */
public class ColumnDetailBean extends BaseBean {

    private ColumnSubcribedBean.Columns data;

    public void setData(ColumnSubcribedBean.Columns data) {
        this.data = data;
    }

    public ColumnSubcribedBean.Columns getData() {
        return data;
    }

}
