/*
 * Wraps a single subject in data, reusing SubjectListBean.SubjectBean, so a fetched subject
 * carries the same fields as a listed one.
 */
package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

/**
 * One discussion subject (dynamic.getdynamictopicbyid).
 */
public class SubjectFullBean extends BaseBean {

    private SubjectListBean.SubjectBean data;

    public SubjectListBean.SubjectBean getData() {
        return data;
    }

    public void setData(SubjectListBean.SubjectBean data) {
        this.data = data;
    }
}
