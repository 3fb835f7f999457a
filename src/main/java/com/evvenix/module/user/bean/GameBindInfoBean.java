package com.evvenix.module.user.bean;

import com.alibaba.fastjson.JSONArray;
import com.evvenix.bean.BaseBean;

/**
 * The game accounts a user bound (user.getgamebindinfo): data is a list of objects keyed by the
 * bind template's field names (bindinputfield / showfield, "id" for the binding itself).
 */
public class GameBindInfoBean extends BaseBean {

    private JSONArray data;

    public JSONArray getData() {
        return data;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }
}
