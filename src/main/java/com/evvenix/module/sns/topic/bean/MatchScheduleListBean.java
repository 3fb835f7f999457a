/*
 * Carries one page of the older match schedule as nested beans: the page
 * (MatchScheduleListDataBean) holds days, each day holds matches, and each match holds its teams
 * and its competition. No field here is initialized, so data, list, match, teams and competitions
 * stay null until set. A reader walks data, then list, then match, checking for null at each
 * level. Every value the page gives, including scores, times and counts, is kept as text.
 */
package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * A page of the older match schedule (competition.schedules): days in order, each with its
 * matches. direction is the direction of the page ("old" earlier days, else later ones).
 */
public class MatchScheduleListBean extends BaseBean {

    /**
     * Null until set, so check it before reading direction or list.
     */
    private MatchScheduleListDataBean data;

    public MatchScheduleListDataBean getData() {
        return data;
    }

    public void setData(MatchScheduleListDataBean data) {
        this.data = data;
    }

    public static class MatchScheduleListDataBean extends BaseBean {
        /**
         * Compare with "old".equals(direction), which stays false for null, rather than calling
         * equals on the field itself.
         */
        private String direction;
        /**
         * Null until set, unlike the lists of the other beans here that start empty.
         */
        private ArrayList<MatchScheduleListItemBean> list;

        public String getDirection() {
            return direction;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        public ArrayList<MatchScheduleListItemBean> getList() {
            return list;
        }

        public void setList(ArrayList<MatchScheduleListItemBean> list) {
            this.list = list;
        }

    }

    /**
     * One day: title its heading; is_current marks the day the list opens at.
     */
    public static class MatchScheduleListItemBean extends BaseBean {
        private String title;
        /**
         * A primitive, so it is false unless set, and a day without the flag is never the one
         * opened at.
         */
        private boolean is_current;
        private ArrayList<Matchbean> match;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean isIs_current() {
            return is_current;
        }

        public void setIs_current(boolean is_current) {
            this.is_current = is_current;
        }

        public ArrayList<Matchbean> getMatch() {
            return match;
        }

        public void setMatch(ArrayList<Matchbean> match) {
            this.match = match;
        }

        /**
         * One match. status "0" not started, "1" playing, "2" over; time the start shown
         * ("19:00"), timestamp the start in seconds; comments the comment count.
         */
        public static class Matchbean extends BaseBean {
            private String match_id;
            /**
             * Text, so compare with equals, e.g. "1".equals(status) for a match in play; a missing
             * status (null) matches none of the three values.
             */
            private String status;
            private String time;
            /**
             * Seconds as text: parse it and multiply by 1000 for a millisecond time, e.g.
             * "1500000000" gives 1500000000000.
             */
            private String timestamp;
            /**
             * Comment count as text; parse it before counting or comparing, since as strings "10"
             * sorts before "9".
             */
            private String comments;
            private ArrayList<TeamBean> teams;
            private CompetitionBean competitions;

            public String getMatch_id() {
                return match_id;
            }

            public void setMatch_id(String match_id) {
                this.match_id = match_id;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getTimestamp() {
                return timestamp;
            }

            public void setTimestamp(String timestamp) {
                this.timestamp = timestamp;
            }

            public String getComments() {
                return comments;
            }

            public void setComments(String comments) {
                this.comments = comments;
            }

            public ArrayList<TeamBean> getTeams() {
                return teams;
            }

            public void setTeams(ArrayList<TeamBean> teams) {
                this.teams = teams;
            }

            public CompetitionBean getCompetitions() {
                return competitions;
            }

            public void setCompetitions(CompetitionBean competitions) {
                this.competitions = competitions;
            }

        }

        public static class TeamBean extends BaseBean {
            private String name;
            private String logo;
            /**
             * Kept as text; parse it before adding or comparing scores.
             */
            private String score;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }

        }

        /**
         * The competition a match belongs to: comp_id and the name shown.
         */
        public static class CompetitionBean extends BaseBean {
            private String comp_id;
            private String name;

            public String getComp_id() {
                return comp_id;
            }

            public void setComp_id(String comp_id) {
                this.comp_id = comp_id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

        }
    }
}
