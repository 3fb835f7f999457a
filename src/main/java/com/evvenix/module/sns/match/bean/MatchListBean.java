package com.evvenix.module.sns.match.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * A page of the match schedule (competition.matchlist, competition.phasematchlist): days in order,
 * each with its matches. direction is the direction asked for ("new" later days, "old" earlier
 * days), so the screen knows where the page goes.
 */
public class MatchListBean extends BaseBean {

    private MatchScheduleListDataBean data;

    public MatchScheduleListDataBean getData() {
        return data;
    }

    public void setData(MatchScheduleListDataBean data) {
        this.data = data;
    }

    public static class MatchScheduleListDataBean extends BaseBean {
        private String direction;
        private ArrayList<MatchScheduleListItemBean> list = new ArrayList<MatchScheduleListItemBean>();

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
     * One day: title is its heading (date and weekday); is_home marks today (or the first day
     * after today with matches), the day the list scrolls to.
     */
    public static class MatchScheduleListItemBean extends BaseBean {
        private String title;
        private boolean is_home;
        private ArrayList<Matchbean> match = new ArrayList<Matchbean>();

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public boolean is_home() {
            return is_home;
        }

        public void setIs_home(boolean is_home) {
            this.is_home = is_home;
        }

        public ArrayList<Matchbean> getMatch() {
            return match;
        }

        public void setMatch(ArrayList<Matchbean> match) {
            this.match = match;
        }

        /**
         * One match. status: 0 not started, 1 playing, 2 finished, 3 starting soon. is_notice 1
         * when the user set a reminder. time: the start time shown ("19:00"); timestamp: the
         * start in seconds. teams: the two sides, home first, with their scores.
         */
        public static class Matchbean extends BaseBean {
            private String match_id;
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

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public int is_notice() {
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
             * The competition of a match: user_id is the competition's own page (its account),
             * phase the stage ("小组赛"), bo the format ("BO3").
             */
            public static class CompetitionBean extends BaseBean {
                private String user_id;
                private String name;
                private String game;
                private String phase;
                private String bo;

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

                public String getGame() {
                    return game;
                }

                public void setGame(String game) {
                    this.game = game;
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
            }
        }
    }
}
