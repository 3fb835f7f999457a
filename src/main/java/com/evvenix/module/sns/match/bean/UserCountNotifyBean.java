/*
 * Carries a change in a match's user count as a BarrageBaseBean subtype. It holds the match id
 * with userNum, real_num and ratio as plain ints. No relation between the three numbers is
 * enforced here, so any scaling between them is set by whatever code fills the bean.
 */
package com.evvenix.module.sns.match.bean;

/**
 * 用户数人数改变实体
 */
public class UserCountNotifyBean extends BarrageBaseBean {
    private String matchId;
    private int userNum;
    private int real_num;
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
