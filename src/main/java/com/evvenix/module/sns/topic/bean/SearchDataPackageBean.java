/*
 * Holds the suggestion words as plain strings in data, which starts as an empty list and so is
 * non-null until set to null.
 */
package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The words the search box suggests from (competition.searchpackage).
 */
public class SearchDataPackageBean extends BaseBean {

    private ArrayList<String> data = new ArrayList<String>();

    public ArrayList<String> getData() {
        return data;
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
    }
}
