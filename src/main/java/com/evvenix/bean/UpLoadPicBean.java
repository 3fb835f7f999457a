package com.evvenix.bean;

/**
 * The reply of an image upload (file.uploadwithattachment): the attachment's id, which the post
 * or feedback then sends, and the address of the stored image.
 */
public class UpLoadPicBean extends BaseBean {

    private UpLoadPicData data;

    public UpLoadPicData getData() {
        return data;
    }

    public void setData(UpLoadPicData data) {
        this.data = data;
    }

    public static class UpLoadPicData extends BaseBean {
        private String attachment_id;
        private String url;

        public String getAttachment_id() {
            return attachment_id;
        }

        public void setAttachment_id(String attachment_id) {
            this.attachment_id = attachment_id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
