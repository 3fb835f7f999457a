package com.evvenix.corelib.bean;

import com.evvenix.bean.BaseBean;

/**
 * The payload of a match-notice push: which match of which game starts, and the text to show.
 */
public class MatchNoticeBasebean extends BaseBean {
    private String game;
    private String match_id;
    private String content;

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getMatch_id() {
        return match_id;
    }

    public void setMatch_id(String match_id) {
        this.match_id = match_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
