package com.evvenix.module.user.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The task centre (taskcenter.list): the tasks a user can do for coins, in display order.
 */
public class TaskListBean extends BaseBean {

    private ArrayList<TaskMasterBean> data = new ArrayList<TaskMasterBean>();

    public ArrayList<TaskMasterBean> getData() {
        return data;
    }

    public void setData(ArrayList<TaskMasterBean> data) {
        this.data = data;
    }

    /**
     * One task. name and content: its title and what it asks; score_type: which coins it gives
     * ("1" score_a only, "2" score_b only, "3" both); score_a / score_b: how many; btn_display "1"
     * shows a jump button labelled btn_text; btn_jump_type: where it goes ("inner" web page in the
     * app, "outer" browser, "func" a screen of the app) and btn_jump_text: the address or the
     * screen's name (page_invite_friend, page_bind_mobile, page_personal_profile, page_user_bet).
     */
    public static class TaskMasterBean extends BaseBean {
        private String name;
        private String content;
        private String score_type;
        private String score_a;
        private String score_b;
        private String btn_display;
        private String btn_text;
        private String btn_jump_type;
        private String btn_jump_text;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getScore_type() {
            return score_type;
        }

        public void setScore_type(String score_type) {
            this.score_type = score_type;
        }

        public String getScore_a() {
            return score_a;
        }

        public void setScore_a(String score_a) {
            this.score_a = score_a;
        }

        public String getScore_b() {
            return score_b;
        }

        public void setScore_b(String score_b) {
            this.score_b = score_b;
        }

        public String getBtn_display() {
            return btn_display;
        }

        public void setBtn_display(String btn_display) {
            this.btn_display = btn_display;
        }

        public String getBtn_text() {
            return btn_text;
        }

        public void setBtn_text(String btn_text) {
            this.btn_text = btn_text;
        }

        public String getBtn_jump_type() {
            return btn_jump_type;
        }

        public void setBtn_jump_type(String btn_jump_type) {
            this.btn_jump_type = btn_jump_type;
        }

        public String getBtn_jump_text() {
            return btn_jump_text;
        }

        public void setBtn_jump_text(String btn_jump_text) {
            this.btn_jump_text = btn_jump_text;
        }
    }
}
