package com.evvenix.module.user;

/**
 * The "api" method names of the user module's requests (follows and message groups), in the
 * naming of ApiEndpoints: "module.action".
 */
public class UserApiCodes {

    /**
     * Everything the user follows: competitions, teams, players and anchors (AttentionBean).
     */
    public static final String GET_USER_ATTENTIONS = "user.getuserattentions";

    /**
     * The followable accounts of one game: params[game], params[type] (1 competition, 2 team,
     * 3 player, 4 anchor), params[page], params[page_size] (AttentionBean).
     */
    public static final String GET_GAME_DETAIL_ATTENTIONS = "competition.getgameattentions";

    /**
     * Follow or unfollow one account, older form: params[focus_id] (AttentionResultBean).
     */
    public static final String SEND_ATTENTION = "user.setattention";

    /**
     * Follow (params[if_focus] "1") or unfollow ("0") the account params[user_id] of params[type]
     * (FocusResultBean). The same api as ApiEndpoints.SUBSCRIBE_API.
     */
    public static final String SEND_ATTENTION_NEW = "competition.subscribe";

    /**
     * Whether the user follows anything on the server yet: data.if_focus 0 or 1
     * (AttentionResultBean).
     */
    public static final String HAS_FOCUS = "user.hasfocus";

    /**
     * Store the follows made before login on the server: params[list] is a JSON array of the
     * followed accounts' user ids (AttentionResultBean).
     */
    public static final String SYNC_USER_ATTENTION = "user.syncuserattention";

    /**
     * The user's message groups with their unread counts (MessageListBean): params[installTime],
     * params[max_read_announcement_id], params[max_delete_announcement_id],
     * params[max_read_match_notice_id], params[max_delete_match_notice_id].
     */
    public static final String GET_MESSAGE_LIST = "messagegroup.list";

    /**
     * The same message groups, as the message screen pages them (MessageListBean).
     */
    public static final String MESSAGE_LIST = "messagegroup.list";
}
