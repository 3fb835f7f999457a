/*
 * Wraps the reply of the subscribe call made by MatchMainHttpDao.setFocusState. The data field
 * holds a Focus, which carries a list of AttentionDataBean entries and a success flag.
 */
package com.evvenix.module.sns.homepage.bean;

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
        
        private ArrayList<AttentionDataBean> role_list;
        
        /**
         * A primitive boolean, so it reads false until a value is set.
         */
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
