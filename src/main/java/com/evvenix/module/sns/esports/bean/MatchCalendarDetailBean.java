/*
 * Groups four nested static classes; two hold private fields with no accessors and two are empty,
 * so none of them exposes data.
 */
package com.evvenix.module.sns.esports.bean;

public class MatchCalendarDetailBean {

    public static class MatchCalendarListItemBean {

        private String title;
        private boolean is_current;

    }

    public static class CompetitionBean {

    }

    public static class MatchCalendarDetail {
        private String direction;
    }

    public static class Matchbean {

    }
}
