package com.evvenix.module.sns.match.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The matches the user set reminders for (competition.mynotice), by day.
 */
public class MyNoticeBean extends BaseBean {

    private NoticeBean data;

    public NoticeBean getData() {
        return data;
    }

    public void setData(NoticeBean data) {
        this.data = data;
    }

    public static class NoticeBean extends BaseBean {
        private ArrayList<NoticeListBean> list = new ArrayList<NoticeListBean>();

        public ArrayList<NoticeListBean> getList() {
            return list;
        }

        public void setList(ArrayList<NoticeListBean> list) {
            this.list = list;
        }

        /**
         * One day: title its heading, match its reminded matches.
         */
        public static class NoticeListBean extends BaseBean {
            private String title;
            private ArrayList<MatchNoticeBean> match = new ArrayList<MatchNoticeBean>();

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public ArrayList<MatchNoticeBean> getMatch() {
                return match;
            }

            public void setMatch(ArrayList<MatchNoticeBean> match) {
                this.match = match;
            }

            /**
             * A match. status: 0 not started, 1 playing, 2 finished, 3 starting soon; is_notice 1
             * while the reminder is set; time the start shown, timestamp the start in seconds.
             */
            public static class MatchNoticeBean extends BaseBean {
                private String match_id;
                private String game;
                private int status;
                private int is_notice;
                private String time;
                private String timestamp;
                private ArrayList<TeamBean> teams = new ArrayList<TeamBean>();
                private CompetitionBean competitions;

                public String getMatch_id() {
                    return match_id;
                }

                public void setMatch_id(String match_id) {
                    this.match_id = match_id;
                }

                public String getGame() {
                    return game;
                }

                public void setGame(String game) {
                    this.game = game;
                }

                public int getStatus() {
                    return status;
                }

                public void setStatus(int status) {
                    this.status = status;
                }

                public int getIs_notice() {
                    return is_notice;
                }

                public void setIs_notice(int is_notice) {
                    this.is_notice = is_notice;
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
                private int score;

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

                public int getScore() {
                    return score;
                }

                public void setScore(int score) {
                    this.score = score;
                }
            }

            /**
             * user_id: the competition's own page; name, phase (stage), bo (format), game_logo.
             */
            public static class CompetitionBean extends BaseBean {
                private String user_id;
                private String name;
                private String phase;
                private String bo;
                private String game_logo;

                public String getUser_id() {
                    return user_id;
                }

                public void setUser_id(String user_id) {
                    this.user_id = user_id;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getPhase() {
                    return phase;
                }

                public void setPhase(String phase) {
                    this.phase = phase;
                }

                public String getBo() {
                    return bo;
                }

                public void setBo(String bo) {
                    this.bo = bo;
                }

                public String getGame_logo() {
                    return game_logo;
                }

                public void setGame_logo(String game_logo) {
                    this.game_logo = game_logo;
                }
            }
        }
    }
}
