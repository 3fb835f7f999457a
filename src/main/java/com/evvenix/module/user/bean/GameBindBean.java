package com.evvenix.module.user.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The game bind template: the fields a player fills to bind a game account, in display order.
 */
public class GameBindBean extends BaseBean {

    private ArrayList<GameBindData> data = new ArrayList<GameBindData>();

    public ArrayList<GameBindData> getData() {
        return data;
    }

    public void setData(ArrayList<GameBindData> data) {
        this.data = data;
    }

    /**
     * One field. name: its label; inputrequired: whether it must be filled; inputtype: how it is
     * filled (typed text or picked from a list); gototemplate: the picker of a list field
     * (TwoStageList, SimpleGrid, ImageGrid); inputlen / inputregex / inputtips: the length, the
     * pattern and the hint of a typed value; bindinputfield: the key the value is sent and stored
     * under; sourcekeyfield: the key of a picked option's value; showfield: the key of the text
     * shown for a stored value.
     */
    public static class GameBindData extends BaseBean {
        private String name;
        private String inputrequired;
        private String inputtype;
        private String gototemplate;
        private String inputlen;
        private String inputregex;
        private String inputtips;
        private String bindinputfield;
        private String sourcekeyfield;
        private String showfield;
        private String alias;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getInputrequired() {
            return inputrequired;
        }

        public void setInputrequired(String inputrequired) {
            this.inputrequired = inputrequired;
        }

        public String getInputtype() {
            return inputtype;
        }

        public void setInputtype(String inputtype) {
            this.inputtype = inputtype;
        }

        public String getGototemplate() {
            return gototemplate;
        }

        public void setGototemplate(String gototemplate) {
            this.gototemplate = gototemplate;
        }

        public String getInputlen() {
            return inputlen;
        }

        public void setInputlen(String inputlen) {
            this.inputlen = inputlen;
        }

        public String getInputregex() {
            return inputregex;
        }

        public void setInputregex(String inputregex) {
            this.inputregex = inputregex;
        }

        public String getInputtips() {
            return inputtips;
        }

        public void setInputtips(String inputtips) {
            this.inputtips = inputtips;
        }

        public String getBindinputfield() {
            return bindinputfield;
        }

        public void setBindinputfield(String bindinputfield) {
            this.bindinputfield = bindinputfield;
        }

        public String getSourcekeyfield() {
            return sourcekeyfield;
        }

        public void setSourcekeyfield(String sourcekeyfield) {
            this.sourcekeyfield = sourcekeyfield;
        }

        public String getShowfield() {
            return showfield;
        }

        public void setShowfield(String showfield) {
            this.showfield = showfield;
        }

        /**
         * What the field holds (rolemodel, rolename, roleid, level, server, tong): the profile
         * page picks the view that shows the field by it.
         */
        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }
    }
}
