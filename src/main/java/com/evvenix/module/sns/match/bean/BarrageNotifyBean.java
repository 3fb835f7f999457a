package com.evvenix.module.sns.match.bean;

import com.evvenix.bean.BaseBean;

/**
 * A barrage sent to a match: its text and who sent it (userId, nickname, supported teamName), so the sender's own
 * barrages can be shown in another colour.
 */
public class BarrageNotifyBean extends BaseBean {
    private String matchId;
    private String content;
    private String userId;
    private String nickname;
    private String teamName;

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }
}
