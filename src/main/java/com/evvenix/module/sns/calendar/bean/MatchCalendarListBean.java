/*
 * Holds the reply for one day's match list. Each row pairs a competition heading with one match,
 * and each match carries its teams with scores and its competition's game, stage and format. The
 * types are plain value holders nested as the reply nests them, filled through setters and read
 * through getters. None of them checks or converts a value.
 */
package com.evvenix.module.sns.calendar.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The matches of one day (competition.calendardetail), in start order.
 */
public class MatchCalendarListBean extends BaseBean {

    /**
     * Starts as an empty list, so a reply without data still gives an empty list from getData();
     * only setData(null) makes it null.
     */
    private ArrayList<MatchCalendarList> data = new ArrayList<MatchCalendarList>();

    public ArrayList<MatchCalendarList> getData() {
        return data;
    }

    public void setData(ArrayList<MatchCalendarList> data) {
        this.data = data;
    }

    /**
     * One row: title is the competition's heading shown above the match.
     */
    public static class MatchCalendarList extends BaseBean {
        private String title;
        /**
         * Stays null when the row has no match, since nothing here fills it by default.
         */
        private CalendarMatch match;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public CalendarMatch getMatch() {
            return match;
        }

        public void setMatch(CalendarMatch match) {
            this.match = match;
        }
    }

    /**
     * A match. status: "0" not started, "1" playing, "2" finished, "3" starting soon. is_notice 1
     * when the user set a reminder; is_focus 1 when the user follows one of its sides. time: the
     * start time shown; timestamp: the start in seconds.
     */
    public static class CalendarMatch extends BaseBean {
        /**
         * The snake_case field and accessor names are kept as they stand, so the bean property
         * names derived from getMatch_id, getIs_notice and the rest stay equal to the field names.
         */
        private String match_id;
        /**
         * Kept as text, so callers compare it with the strings "0" to "3", not with numbers; a
         * missing status stays null.
         */
        private String status;
        /**
         * An int rather than a boolean, so 0, the Java default, is also what an absent flag reads
         * as: no reminder.
         */
        private int is_notice;
        private int is_focus;
        private String time;
        /**
         * A string of seconds; callers must parse it, and multiply by 1000 for a millisecond
         * clock.
         */
        private String timestamp;
        /**
         * Defaults to an empty list, so looping over teams needs no null check unless
         * setTeams(null) was called.
         */
        private ArrayList<CalendarTeam> teams = new ArrayList<CalendarTeam>();
        private CalendarCompetition competitions;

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

        public int getIs_notice() {
            return is_notice;
        }

        public void setIs_notice(int is_notice) {
            this.is_notice = is_notice;
        }

        public int getIs_focus() {
            return is_focus;
        }

        public void setIs_focus(int is_focus) {
            this.is_focus = is_focus;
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

        public ArrayList<CalendarTeam> getTeams() {
            return teams;
        }

        public void setTeams(ArrayList<CalendarTeam> teams) {
            this.teams = teams;
        }

        public CalendarCompetition getCompetitions() {
            return competitions;
        }

        public void setCompetitions(CalendarCompetition competitions) {
            this.competitions = competitions;
        }
    }

    public static class CalendarTeam extends BaseBean {
        private String name;
        private String logo;
        /**
         * Defaults to 0 when not set, so an unplayed match reads the same as a real score of 0.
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
     * user_id: the competition's own page; game and game_logo: its game; phase: the stage; bo:
     * the format.
     */
    public static class CalendarCompetition extends BaseBean {
        private String user_id;
        private String game;
        private String game_logo;
        private String phase;
        private String bo;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getGame() {
            return game;
        }

        public void setGame(String game) {
            this.game = game;
        }

        public String getGame_logo() {
            return game_logo;
        }

        public void setGame_logo(String game_logo) {
            this.game_logo = game_logo;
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
