package com.evvenix.module.sns.match.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * A match's page (competition.match): its two sides (which the comment bar offers to support),
 * its state and start time, the reminder flag and its video links.
 */
public class MatchDetailBean extends BaseBean {

    private MatchDetailDataBean data;

    public MatchDetailDataBean getData() {
        return data;
    }

    public void setData(MatchDetailDataBean data) {
        this.data = data;
    }

    /**
     * status: 0 not started, 1 playing, 2 finished, 3 starting soon.
     * date and time are the display texts of the start (e.g. "08-12 " and "19:00"), timestamp the
     * start in seconds since 1970. is_notice: 1 when the user set a start reminder. item_id is the
     * match's comment thread (the params[item_id] of its comment requests).
     */
    public static class MatchDetailDataBean extends BaseBean {

        private String match_id;
        private String item_id;
        private int status;
        private String date;
        private String time;
        private String timestamp;
        private int is_notice;
        private ArrayList<TeamBean> teams = new ArrayList<TeamBean>();
        private ArrayList<VideoUrlBean> video_url = new ArrayList<VideoUrlBean>();

        public String getMatch_id() {
            return match_id;
        }

        public void setMatch_id(String match_id) {
            this.match_id = match_id;
        }

        public String getItem_id() {
            return item_id;
        }

        public void setItem_id(String item_id) {
            this.item_id = item_id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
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

        public int getIs_notice() {
            return is_notice;
        }

        public void setIs_notice(int is_notice) {
            this.is_notice = is_notice;
        }

        public boolean isNotice() {
            return is_notice == 1;
        }

        public ArrayList<TeamBean> getTeams() {
            return teams;
        }

        public void setTeams(ArrayList<TeamBean> teams) {
            this.teams = teams;
        }

        public ArrayList<VideoUrlBean> getVideo_url() {
            return video_url;
        }

        public void setVideo_url(ArrayList<VideoUrlBean> video_url) {
            this.video_url = video_url;
        }

        /**
         * A side: id (sent to support it), name, logo, score (text), and user_id of its esports
         * home page ("0" or empty when it has none).
         */
        public static class TeamBean extends BaseBean {
            private String name;
            private String logo;
            private String score;
            public String user_id;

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
         * A video of the match (live stream or replay): cover, tab label (e.g. "直播", "回放"),
         * title and the page that plays it.
         */
        public static class VideoUrlBean extends BaseBean {
            private String cover_url;
            private String tab_name;
            private String video_title;
            private String source_url;

            public String getCover_url() {
                return cover_url;
            }

            public void setCover_url(String cover_url) {
                this.cover_url = cover_url;
            }

            public String getTab_name() {
                return tab_name;
            }

            public void setTab_name(String tab_name) {
                this.tab_name = tab_name;
            }

            public String getVideo_title() {
                return video_title;
            }

            public void setVideo_title(String video_title) {
                this.video_title = video_title;
            }

            public String getSource_url() {
                return source_url;
            }

            public void setSource_url(String source_url) {
                this.source_url = source_url;
            }
        }
    }
}
