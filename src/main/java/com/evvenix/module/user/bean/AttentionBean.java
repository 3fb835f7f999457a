/*
 * Response wrapper for a list of followed items, split into four AttentionDataBean lists:
 * competitions, players, teams and anchor. The wrapper's data and every list start as empty
 * instances, so a fresh bean yields empty lists instead of null, though each setter accepts null
 * and replaces them.
 */
package com.evvenix.module.user.bean;

import com.evvenix.attention.bean.AttentionDataBean;
import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

public class AttentionBean extends BaseBean {

    /**
     * Created eagerly, so getData() is non-null unless setData(null) was called.
     */
    private AttentionListBean data = new AttentionListBean();

    public AttentionListBean getData() {
        return data;
    }

    public void setData(AttentionListBean data) {
        this.data = data;
    }

    public static class AttentionListBean {

        /**
         * Getters return these list objects themselves, so a caller that adds or removes items
         * changes the bean's contents.
         */
        private ArrayList<AttentionDataBean> competitions = new ArrayList<>();

        private ArrayList<AttentionDataBean> players = new ArrayList<>();

        private ArrayList<AttentionDataBean> teams = new ArrayList<>();

        private ArrayList<AttentionDataBean> anchor = new ArrayList<>();

        public ArrayList<AttentionDataBean> getAnchor() {
            return anchor;
        }

        public void setAnchor(ArrayList<AttentionDataBean> anchor) {
            this.anchor = anchor;
        }

        public ArrayList<AttentionDataBean> getCompetitions() {
            return competitions;
        }

        public void setCompetitions(ArrayList<AttentionDataBean> competitions) {
            this.competitions = competitions;
        }

        public ArrayList<AttentionDataBean> getPlayers() {
            return players;
        }

        public void setPlayers(ArrayList<AttentionDataBean> players) {
            this.players = players;
        }

        public ArrayList<AttentionDataBean> getTeams() {
            return teams;
        }

        public void setTeams(ArrayList<AttentionDataBean> teams) {
            this.teams = teams;
        }
    }
}
