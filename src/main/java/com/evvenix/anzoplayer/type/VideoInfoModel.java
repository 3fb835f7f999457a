/*
 * Parsed reply of the video address request. Besides the BaseBean fields, data holds one play
 * address per quality in sd, hd and shd.
 */
package com.evvenix.anzoplayer.type;

import com.evvenix.bean.BaseBean;

/**
 * The reply of api "video.get" (TopicDao.fetchVideoUrl / getVideoUrl): the play URLs of one video
 * by quality under data.
 */
public class VideoInfoModel extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Qualities missing from the reply stay null, so callers pick among the non-null addresses;
     * data itself is null when the reply has none.
     */
    public static class Data {
        private String sd;
        private String hd;
        private String shd;

        public String getSd() {
            return sd;
        }

        public void setSd(String sd) {
            this.sd = sd;
        }

        public String getHd() {
            return hd;
        }

        public void setHd(String hd) {
            this.hd = hd;
        }

        public String getShd() {
            return shd;
        }

        public void setShd(String shd) {
            this.shd = shd;
        }
    }
}
