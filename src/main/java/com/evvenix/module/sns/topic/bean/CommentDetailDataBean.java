package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * A comment with a page of its replies (dynamic.getchildrencommentslist):
 * data.post is the first-level comment, data.comments the replies of this page in the requested
 * order.
 */
public class CommentDetailDataBean extends BaseBean {

    private CommentDetailData data;

    public CommentDetailData getData() {
        return data;
    }

    public void setData(CommentDetailData data) {
        this.data = data;
    }

    public static class CommentDetailData extends BaseBean {

        private CommentBean post;

        private ArrayList<CommentBean> comments = new ArrayList<CommentBean>();

        public CommentBean getPost() {
            return post;
        }

        public void setPost(CommentBean post) {
            this.post = post;
        }

        public ArrayList<CommentBean> getComments() {
            return comments;
        }

        public void setComments(ArrayList<CommentBean> comments) {
            this.comments = comments;
        }
    }
}
