/*
 * Response of a focus request: data holds a success flag and role_list of AttentionDataBean
 * entries. Unlike AttentionBean, neither data nor role_list is initialised, so both stay null
 * until set.
 */
package com.evvenix.module.user.bean;

import com.evvenix.attention.bean.AttentionDataBean;
import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

public class FocusResultBean extends BaseBean {

    private Focus data;

    public Focus getData() {
        return data;
    }

    public void setData(Focus data) {
        this.data = data;
    }

    public static class Focus {

        private boolean success;
        /**
         * Null until set; the getter returns this same list object.
         */
        private ArrayList<AttentionDataBean> role_list;

        public ArrayList<AttentionDataBean> getRole_list() {
            return role_list;
        }

        public void setRole_list(ArrayList<AttentionDataBean> role_list) {
            this.role_list = role_list;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }
}
