/*
 * Carries the reply to a column subscription: a nested object with a result flag plus the id and
 * time of the newest column feed entry, held as the response's data.
 */
package com.evvenix.module.sns.news.column.bean;

import com.evvenix.bean.BaseBean;

/**
 * 关注后获取最新专栏feed流id
 */
public class ColumnSubcResultBean extends BaseBean {
    public static class ColumnSubcResultMasterBean {
        /**
         * The latest id and its time are kept as strings exactly as set, with no parsing.
         */
        private String latest_id;
        private String latest_id_time;
        /**
         * Stays false until set.
         */
        private boolean result;

        public String getLatest_id() {
            return latest_id;
        }

        public void setLatest_id(String latest_id) {
            this.latest_id = latest_id;
        }

        public String getLatest_id_time() {
            return latest_id_time;
        }

        public void setLatest_id_time(String latest_id_time) {
            this.latest_id_time = latest_id_time;
        }

        public boolean isResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }
    }

    /**
     * Null until set; callers reach the result flag and ids through getData().
     */
    private ColumnSubcResultMasterBean data;

    public ColumnSubcResultMasterBean getData() {
        return data;
    }

    public void setData(ColumnSubcResultMasterBean data) {
        this.data = data;
    }


}
