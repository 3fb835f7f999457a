package com.evvenix.module.user.bean;

import com.evvenix.bean.BaseBean;

/**
 * The reply of a request for a register code: canlogin is true when the phone already has an
 * account, so the code can be used to log in instead.
 */
public class VerCodeBean extends BaseBean {

    private boolean canlogin;

    public boolean canlogin() {
        return canlogin;
    }

    public void setCanlogin(boolean canlogin) {
        this.canlogin = canlogin;
    }
}
