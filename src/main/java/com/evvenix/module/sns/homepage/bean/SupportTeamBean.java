package com.evvenix.module.sns.homepage.bean;

import com.evvenix.bean.BaseBean;

/**
 * The side of a match the user supports (competition.getmatchteam): data.id is that team's id,
 * data is null when the user supports neither.
 */
public class SupportTeamBean extends BaseBean {

    private SupportTeam data;

    public SupportTeam getData() {
        return data;
    }

    public void setData(SupportTeam data) {
        this.data = data;
    }

    /**
     * id: the team; count: how many users support it.
     */
    public static class SupportTeam extends BaseBean {
        private String name;
        private int count;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
