/*
 * Holds a name and a data_icon string, set either at once through the two-argument constructor or
 * one by one after the empty constructor; the fields are package-private, so same-package code can
 * also read them directly.
 */
package com.evvenix.module.sns.esports.bean;

import com.evvenix.bean.BaseBean;

public class GameBaseBean extends BaseBean {
    String name;
    String data_icon;

    public GameBaseBean() {
    }

    public GameBaseBean(String name, String data_icon) {
        this.name = name;
        this.data_icon = data_icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData_icon() {
        return data_icon;
    }

    public void setData_icon(String data_icon) {
        this.data_icon = data_icon;
    }
}
