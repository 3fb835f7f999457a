package com.evvenix.module.user.bean;

import com.alibaba.fastjson.JSONArray;
import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * Options in groups, for a picker that first shows the groups and then a group's options
 * (user.getserverlist: the regions, then their servers). Each option is an object read by the
 * field's sourcekeyfield (its value) and showfield or "name" (its text).
 */
public class TwoStageListTempletBean extends BaseBean {

    private ArrayList<TempletGroup> data = new ArrayList<TempletGroup>();

    public ArrayList<TempletGroup> getData() {
        return data;
    }

    public void setData(ArrayList<TempletGroup> data) {
        this.data = data;
    }

    public static class TempletGroup extends BaseBean {
        private String name;
        private JSONArray list = new JSONArray();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public JSONArray getList() {
            return list;
        }

        public void setList(JSONArray list) {
            this.list = list;
        }
    }
}
