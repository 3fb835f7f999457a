/*
 * Pairs a column id with its display name; the id lives in itemId and is read and written through
 * the overridden getId and setId.
 */
package com.evvenix.module.sns.news.column.bean;

import com.evvenix.bean.BaseBean;

/**
 * 专栏id与名称
 */
public class ColumnNameBean extends BaseBean {

    public ColumnNameBean(String columnId, String name) {
        this.itemId = columnId;
        this.name = name;
    }

    String itemId;

    @Override
    public String getId() {
        return itemId;
    }

    @Override
    public void setId(String id) {
        itemId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    String name;
}
