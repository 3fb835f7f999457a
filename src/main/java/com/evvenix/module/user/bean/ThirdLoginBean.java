package com.evvenix.module.user.bean;

import com.evvenix.bean.BaseBean;

/**
 * The reply of a third-party login whose account does not exist yet: the user must first pick a
 * nickname. nickEnable is 1 when the third-party nickname may be kept, 0 when it is taken.
 */
public class ThirdLoginBean extends BaseBean {

    private ThirdLoginData data;

    public ThirdLoginData getData() {
        return data;
    }

    public void setData(ThirdLoginData data) {
        this.data = data;
    }

    public static class ThirdLoginData extends BaseBean {
        private int nickEnable;

        public int getNickEnable() {
            return nickEnable;
        }

        public void setNickEnable(int nickEnable) {
            this.nickEnable = nickEnable;
        }
    }
}
