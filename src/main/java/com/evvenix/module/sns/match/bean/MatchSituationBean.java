package com.evvenix.module.sns.match.bean;

import com.evvenix.bean.BaseBean;

import java.util.ArrayList;

/**
 * The games of a match (competition.matchresult), one entry per game played.
 */
public class MatchSituationBean extends BaseBean {

    private ArrayList<MatchSituationDataBean> data = new ArrayList<MatchSituationDataBean>();

    public ArrayList<MatchSituationDataBean> getData() {
        return data;
    }

    public void setData(ArrayList<MatchSituationDataBean> data) {
        this.data = data;
    }

    /**
     * One game: winner 0 the first side, 1 the second; article_id the report of the game (may be
     * empty); teams the two sides with the heroes they played and their numbers.
     */
    public static class MatchSituationDataBean extends BaseBean {
        private String article_id;
        private int winner;
        private ArrayList<TeamBean> teams = new ArrayList<TeamBean>();

        public String getArticle_id() {
            return article_id;
        }

        public void setArticle_id(String article_id) {
            this.article_id = article_id;
        }

        public int getWinner() {
            return winner;
        }

        public void setWinner(int winner) {
            this.winner = winner;
        }

        public ArrayList<TeamBean> getTeams() {
            return teams;
        }

        public void setTeams(ArrayList<TeamBean> teams) {
            this.teams = teams;
        }

        public static class TeamBean extends BaseBean {
            private String name;
            /**
             * Short team name shown above the result rows.
             */
            private String short_name;
            private ArrayList<String> hero_urls = new ArrayList<String>();
            private ArrayList<ItemBean> items = new ArrayList<ItemBean>();

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getShort_name() {
                return short_name;
            }

            public void setShort_name(String short_name) {
                this.short_name = short_name;
            }

            public ArrayList<String> getHero_urls() {
                return hero_urls;
            }

            public void setHero_urls(ArrayList<String> hero_urls) {
                this.hero_urls = hero_urls;
            }

            public ArrayList<ItemBean> getItems() {
                return items;
            }

            public void setItems(ArrayList<ItemBean> items) {
                this.items = items;
            }

            /**
             * A number of the side in that game (kills, gold, towers ...) with its icon.
             */
            public static class ItemBean extends BaseBean {
                private String icon;
                private String value;

                public String getIcon() {
                    return icon;
                }

                public void setIcon(String icon) {
                    this.icon = icon;
                }

                public String getValue() {
                    return value;
                }

                public void setValue(String value) {
                    this.value = value;
                }
            }
        }
    }
}
