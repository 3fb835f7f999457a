/*
 * Extends BarrageBaseBean with a match id string and three int counters (userNum, real_num,
 * ratio), all with plain accessors and no logic linking them.
 */
package com.evvenix.module.sns.esports.bean;

public class UserCountNotifyBean extends BarrageBaseBean {
    private String matchId;
    private int userNum;
    private int real_num;
    /**
     * Stored as given; nothing here computes it from userNum or real_num.
     */
    private int ratio;

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public int getUserNum() {
        return userNum;
    }

    public void setUserNum(int userNum) {
        this.userNum = userNum;
    }

    public int getReal_num() {
        return real_num;
    }

    public void setReal_num(int real_num) {
        this.real_num = real_num;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }
}
