package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

/**
 * The reply of im.imregister: the chat account (im_id) of the user asked about.
 */
public class IMRegisterBean extends BaseBean {

    private IMRegister data;

    public IMRegister getData() {
        return data;
    }

    public void setData(IMRegister data) {
        this.data = data;
    }

    public static class IMRegister extends BaseBean {
        private String im_id;

        public String getIm_id() {
            return im_id;
        }

        public void setIm_id(String im_id) {
            this.im_id = im_id;
        }
    }
}
