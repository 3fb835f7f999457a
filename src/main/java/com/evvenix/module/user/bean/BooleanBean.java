package com.evvenix.module.user.bean;

import com.evvenix.bean.BaseBean;

/**
 * A reply whose data is true or false: whether the action (send a code, check a code, bind,
 * subscribe, follow, ...) was done. When it was not, getMessage tells why.
 */
public class BooleanBean extends BaseBean {

    private boolean data;

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        this.data = data;
    }
}
