/*
 * Holds an account's schedule as nested lists: data holds one HomeMatchObject, whose list holds
 * the days as HomeMatchData, each day holds its matches as HomeMatch, and each match holds its
 * teams and one HomeCompetition. A reader walks it from the outside in: data.list, then day.match,
 * then match.teams. The lists start empty, so each step can be iterated without a null check
 * unless a setter was given null.
 */
package com.evvenix.module.sns.homepage.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The matches on an account's page (competition.homematchlist), by day.
 */
public class HomeMatchListBean extends BaseBean {

    /**
     * Null until set; only the lists further in have empty defaults.
     */
    private HomeMatchObject data;

    public HomeMatchObject getData() {
        return data;
    }

    public void setData(HomeMatchObject data) {
        this.data = data;
    }

    public static class HomeMatchObject extends BaseBean {
        /**
         * Days keep the order they were added in; nothing here sorts them by date.
         */
        private ArrayList<HomeMatchData> list = new ArrayList<HomeMatchData>();

        public ArrayList<HomeMatchData> getList() {
            return list;
        }

        public void setList(ArrayList<HomeMatchData> list) {
            this.list = list;
        }

        /**
         * One day: title its heading; is_home marks today (or the next day with matches).
         */
        public static class HomeMatchData extends BaseBean {
            private String title;
            /**
             * A boolean field defaults to false, so a day the reply leaves unmarked is not the
             * marked day. More than one day may be true, since nothing here enforces a single one.
             */
            private boolean is_home;
            private ArrayList<HomeMatch> match = new ArrayList<HomeMatch>();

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

            public ArrayList<HomeMatch> getMatch() {
                return match;
            }

            public void setMatch(ArrayList<HomeMatch> match) {
                this.match = match;
            }

            /**
             * A match. status: 0 not started, 1 playing, 2 finished, 3 starting soon; is_notice 1 while the
             * user has a reminder; time the start shown, timestamp the start in seconds.
             */
            public static class HomeMatch extends BaseBean {
                private String match_id;
                private String game_logo;
                /**
                 * An int defaulting to 0, so a match whose status never arrives reads as not
                 * started.
                 */
                private int status;
                /**
                 * Also 0 by default, which reads as no reminder set.
                 */
                private int is_notice;
                private String time;
                /**
                 * Seconds held as text, so comparing or sorting needs Long.parseLong first. For a
                 * millisecond clock, multiply by 1000, so "90" becomes 90000 ms; time, by
                 * contrast, is only for display.
                 */
                private String timestamp;
                /**
                 * The code fixes no team count, so check teams.size() before reading index 0 or 1.
                 */
                private ArrayList<HomeTeam> teams = new ArrayList<HomeTeam>();
                /**
                 * A single object, not a list, and null by default, unlike teams.
                 */
                private HomeCompetition competitions;

                public String getMatch_id() {
                    return match_id;
                }

                public void setMatch_id(String match_id) {
                    this.match_id = match_id;
                }

                public String getGame_logo() {
                    return game_logo;
                }

                public void setGame_logo(String game_logo) {
                    this.game_logo = game_logo;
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

                public ArrayList<HomeTeam> getTeams() {
                    return teams;
                }

                public void setTeams(ArrayList<HomeTeam> teams) {
                    this.teams = teams;
                }

                public HomeCompetition getCompetitions() {
                    return competitions;
                }

                public void setCompetitions(HomeCompetition competitions) {
                    this.competitions = competitions;
                }

                /**
                 * Each team carries only what a match row shows: name, logo and a numeric score.
                 */
                public static class HomeTeam extends BaseBean {
                    private String name;
                    private String logo;
                    /**
                     * Defaults to 0, so a team with no score yet cannot be told apart from one
                     * that scored nothing.
                     */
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
                 * user_id: the competition's own page; phase: the stage; bo: the format.
                 */
                public static class HomeCompetition extends BaseBean {
                    /**
                     * All four are free text and read null when absent; bo is shown as given and
                     * never parsed here.
                     */
                    private String user_id;
                    private String name;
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
}
