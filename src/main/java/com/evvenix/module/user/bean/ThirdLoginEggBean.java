package com.evvenix.module.user.bean;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.UserBean;

/**
 * The reply of a code check for a third-party sign-in: when the phone already has an account,
 * user_simply_info_of_phone is that account (nickname, avatar), so the user can bind to it.
 */
public class ThirdLoginEggBean extends BaseBean {

    private UserBean.UserMasterBean user_simply_info_of_phone;

    public UserBean.UserMasterBean getUser_simply_info_of_phone() {
        return user_simply_info_of_phone;
    }

    public void setUser_simply_info_of_phone(UserBean.UserMasterBean user_simply_info_of_phone) {
        this.user_simply_info_of_phone = user_simply_info_of_phone;
    }
}
