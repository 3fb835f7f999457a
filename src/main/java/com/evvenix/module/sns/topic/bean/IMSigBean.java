package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

/**
 * The chat sign-in of the current user (im.getimsig): im_id and the signature the chat service checks.
 */
public class IMSigBean extends BaseBean {

    private IMSig data;

    public IMSig getData() {
        return data;
    }

    public void setData(IMSig data) {
        this.data = data;
    }

    public static class IMSig extends BaseBean {
        private String im_id;
        private String sig;

        public String getIm_id() {
            return im_id;
        }

        public void setIm_id(String im_id) {
            this.im_id = im_id;
        }

        public String getSig() {
            return sig;
        }

        public void setSig(String sig) {
            this.sig = sig;
        }
    }
}
