/*
 * Result of a follow or unfollow request: a success flag, the if_focus state, the focus_id of the
 * target and the row position in the follow list. data stays null until set, so callers check it
 * before reading.
 */
package com.evvenix.module.user.bean;

import com.evvenix.bean.BaseBean;

/**
 * 关注，取消关注的结果bean
 */
public class AttentionResultBean extends BaseBean {


    private AttentionResultData data;

    public AttentionResultData getData() {
        return data;
    }

    public void setData(AttentionResultData data) {
        this.data = data;
    }

    public static class AttentionResultData {
        private boolean success;
        private int if_focus;
        /**
         * -1 until set, so a negative value means no list row was given; if_focus and focus_id
         * default to 0.
         */
        private int position = -1;//关注列表的position
        private int focus_id;//关注对象的id

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public int getIf_focus() {
            return if_focus;
        }

        public void setIf_focus(int if_focus) {
            this.if_focus = if_focus;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getFocus_id() {
            return focus_id;
        }

        public void setFocus_id(int focus_id) {
            this.focus_id = focus_id;
        }
    }
}
