/*
 * Response model for MatchDetailDao.fetchCommentsCount, filled by BaseDao.parseJsonObject. The
 * counts sit in the nested data object rather than at the top level.
 */
package com.evvenix.module.sns.match.bean;

import com.evvenix.bean.BaseBean;

public class CommentsCountBean extends BaseBean {

    private CommentsCountDataBean data;

    public CommentsCountDataBean getData() {
        return data;
    }

    public void setData(CommentsCountDataBean data) {
        this.data = data;
    }

    public static class CommentsCountDataBean {

        /**
         * Both counts are kept as strings, so callers must parse them before doing arithmetic and
         * handle a missing or non-numeric value.
         */
        private String comment_count;
        private String good_count;

        public String getComment_count() {
            return comment_count;
        }

        public void setComment_count(String comment_count) {
            this.comment_count = comment_count;
        }

        public String getGood_count() {
            return good_count;
        }

        public void setGood_count(String good_count) {
            this.good_count = good_count;
        }
    }
}
