/*
 * Wraps a response whose data object carries a list of AttentionDataBean entries and a success
 * flag; callers reach both through getData.
 */
package com.evvenix.module.sns.esports.bean;

import com.evvenix.attention.bean.AttentionDataBean;
import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

public class FocusBean extends BaseBean {
    private Focus data;

    public Focus getData() {
        return data;
    }

    public void setData(Focus data) {
        this.data = data;
    }

    public static class Focus {
        /**
         * Stored and returned by reference with no copy, so changes a caller makes to the list
         * show up in this bean.
         */
        private ArrayList<AttentionDataBean> role_list;
        private boolean success;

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
