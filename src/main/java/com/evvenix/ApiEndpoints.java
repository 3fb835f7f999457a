/*
 * Names the backend API methods as string constants and registers how many seconds responses from
 * a subset of them may be cached. The static block builds a map keyed by the constants' string
 * values and passes it to CacheTtlConfig.register. Those lifetimes are therefore in place only
 * after some code has touched this class. Endpoints with no entry, such as COMPETITION_ADD_API or
 * SEARCH_API, get whatever CacheTtlConfig does for unlisted names.
 */
package com.evvenix;

import com.evvenix.support.component.util.CacheTtlConfig;

import java.util.HashMap;
import java.util.Map;

public class ApiEndpoints {

    /**
     * These fields are static but not final, so they are not compile-time constants. Reading any
     * of them triggers class initialization and with it the registration below. Reassigning one
     * later does not move its cache entry, whose key is the text held at initialization.
     */
    public static String COMPETITION_ADD_API = "competition.add";
    public static String DYNAMIC_LIST_API = "dynamic.getdynamiclist";
    public static String TOPIC_BY_ID_API = "competition.gettopicbyid";
    public static String USER_ACTION_ADD_API = "useraction.add";
    /**
     * Same text as FOCUS_API_ALT, so the lifetime registered under FOCUS_API_ALT also covers calls
     * made with this name.
     */
    public static String FOCUS_API = "competition.focus";
    public static String MATCH_API = "competition.match";
    public static String HAVE_FOCUS_API = "competition.havefocus";
    public static String FOCUS_API_ALT = "competition.focus";
    public static String MATCH_LIST_API = "competition.matchlist";
    public static String SET_MATCH_NOTICE_API = "competition.setmatchnotice";
    public static String MY_COMMENTS_API = "competition.mycomments";
    public static String MY_MESSAGE_API = "competition.mymessage";
    public static String NOTICE_MESSAGE_API = "competition.noticemessage";
    public static String COMMON_MESSAGE_API = "competition.commonmessage";
    public static String COMMENT_MESSAGE_API = "competition.commentmessage";
    public static String COMP_CALENDAR_API = "competition.compcalendar";
    public static String CALENDAR_DETAIL_API = "competition.calendardetail";
    public static String LIVE_INFO_API = "competition.liveinfo";
    public static String MATCH_NEWS_API = "competition.matchnews";
    public static String MATCH_RESULT_API = "competition.matchresult";
    public static String HOT_COMMENTS_API = "competition.hotcomments";
    public static String NEW_COMMENTS_API = "competition.newcomments";
    public static String COMMENT_API = "competition.comment";
    public static String SUPPORT_MATCH_TEAM_API = "competition.supportmatchteam";
    public static String COMMENT_COUNT_API = "competition.commentcount";
    public static String GET_MATCH_TEAM_API = "competition.getmatchteam";
    public static String MY_NOTICE_API = "competition.mynotice";
    public static String USER_HOME_API = "competition.userhome";
    public static String COMP_SCHEDULE_API = "competition.compschedule";
    public static String USER_DESC_API = "competition.userdesc";
    public static String USER_NEWS_API = "competition.usernews";
    public static String COMP_SCHEDULE_CONTENT_API = "competition.getcompschedulecontent";
    public static String PHASE_MATCH_LIST_API = "competition.phasematchlist";
    public static String HOME_PLAYER_LIST_API = "competition.homeplayerlist";
    public static String HOME_TEAM_LIST_API = "competition.hometeamlist";
    public static String HOME_MATCH_LIST_API = "competition.homematchlist";
    public static String SEARCH_API = "competition.search";
    public static String SEARCH_KEYWORD_API = "competition.searchkeyword";
    public static String SEARCH_PACKAGE_API = "competition.searchpackage";
    public static String SUPER_SUBJECT_LIST_API = "competition.supersubjectlist";
    public static String SUBSCRIBE_API = "competition.subscribe";
    public static String AD_LIST_BY_GAME_API = "competition.adlistbygame";
    public static String RECOMMEND_LIST_API = "competition.recommendlist";
    public static String RECOMMEND_LIST_BY_GAME_API = "competition.recommendlistbygame";
    public static String SEARCH_TOPIC_API = "competition.searchtopic";
    public static String HOT_VIDEOS_API = "competition.hotvideos";
    public static String USER_COMMUNITY_COLUMN_API = "competition.usercommunitycolumn";
    public static String USER_COMMUNITY_COLUMN_V14_API = "competition.usercommunitycolumn1_4";
    public static String ALL_COLUMN_API = "competition.getallcolumn";
    public static String TOPIC_LIST_BY_COLUMN_API = "competition.gettopiclistbycolumnid";
    public static String SUBSCRIBE_COLUMN_API = "competition.subscribecolumn";
    public static String SUBSCRIBE_COLUMN_COUNT_API = "competition.subscribecolumncount";
    public static String SEARCH_COLUMN_API = "competition.searchcolumn";
    public static String CAT_SUBS_API = "competition.getcatsubs";
    public static String VIDEO_LIST_API = "competition.videolist";
    public static String SYNC_COLUMN_API = "competition.synchronizecolumn";
    public static String COLUMN_BY_TOPIC_ID_API = "competition.getcolumnbytopicid";
    public static String SQUARE_ATTENTION_LIST_API = "dynamic.getsquareattentionlist";
    public static String RECOMMEND_COLUMN_API = "competition.recommendcolumn";
    public static String LATEST_COLUMN_TOPIC_API = "competition.latestcolumntopic";
    public static String ENTRANCE_LIST_API = "competition.entrancelist";
    public static String SUBJECT_LIST_API = "competition.subjectlist";
    public static String CURRENT_LIST_API = "dynamic.getcurrentlist";
    public static String SQUARE_HOT_LIST_API = "dynamic.getsquarehotlist";
    public static String ALL_CIRCLES_API = "dynamic.getallcircles";
    public static String HOT_CIRCLES_API = "dynamic.gethotcircles";
    public static String ALL_HOT_LIST_API = "dynamic.getallhotlist";

    // Cache lifetime in seconds per API
    static {
        // Keyed by string value rather than by field. Two constants with equal text share one
        // entry, and a later put for the same text replaces the earlier one.
        Map<String, Integer> ttlMap = new HashMap<>();
        ttlMap.put(SQUARE_ATTENTION_LIST_API, 300);
        ttlMap.put(DYNAMIC_LIST_API, 60);
        ttlMap.put(TOPIC_BY_ID_API, 300);

        // MATCH_API gets 60 seconds, while MATCH_LIST_API gets 300, five times as long.
        ttlMap.put(MATCH_API, 60);
        ttlMap.put(FOCUS_API_ALT, 0);
        ttlMap.put(MATCH_LIST_API, 300);
        ttlMap.put(CALENDAR_DETAIL_API, 60);
        ttlMap.put(MY_COMMENTS_API, 300);
        ttlMap.put(MY_MESSAGE_API, 300);
        ttlMap.put(NOTICE_MESSAGE_API, 300);
        ttlMap.put(COMMON_MESSAGE_API, 300);
        // The next line puts the same key again, so the lifetime registered for this endpoint ends
        // up as 60 seconds, not 300.
        ttlMap.put(COMMENT_MESSAGE_API, 300);
        ttlMap.put(COMMENT_MESSAGE_API, 60);
        ttlMap.put(LIVE_INFO_API, 60);
        ttlMap.put(MATCH_NEWS_API, 60);
        ttlMap.put(MATCH_RESULT_API, 60);
        ttlMap.put(HOT_COMMENTS_API, 60);
        ttlMap.put(NEW_COMMENTS_API, 60);
        ttlMap.put(GET_MATCH_TEAM_API, 60);
        ttlMap.put(USER_HOME_API, 300);

        // 赛程 2min
        ttlMap.put(COMP_SCHEDULE_API, 2 * 60);
        // 24 * 60 * 60 = 86400 seconds, one day. The other day-long entries below use the same
        // product.
        ttlMap.put(USER_DESC_API, 24 * 60 * 60);
        ttlMap.put(USER_NEWS_API, 5 * 60);
        // 2 * 60 = 120 seconds, matching the two-minute schedule entry above.
        ttlMap.put(HOME_MATCH_LIST_API, 2 * 60);
        // 选手数据
        ttlMap.put(HOME_PLAYER_LIST_API, 24 * 60 * 60);
        // 战队数据
        ttlMap.put(HOME_TEAM_LIST_API, 24 * 60 * 60);
        // 赛程详情
        ttlMap.put(COMP_SCHEDULE_CONTENT_API, 5 * 60);
        // 搜索 - 总类包
        ttlMap.put(SEARCH_PACKAGE_API, 24 * 60 * 60);
        ttlMap.put(SUPER_SUBJECT_LIST_API, 5 * 60);
        // 广告接口
        ttlMap.put(AD_LIST_BY_GAME_API, 2 * 60);
        ttlMap.put(RECOMMEND_LIST_API, 2 * 60);
        // 推荐列表
        ttlMap.put(RECOMMEND_LIST_BY_GAME_API, 2 * 60);
        // 搜索
        ttlMap.put(SEARCH_TOPIC_API, 0);
        // 热门视频
        ttlMap.put(HOT_VIDEOS_API, 2 * 60);
        ttlMap.put(VIDEO_LIST_API, 5 * 60);
        ttlMap.put(CAT_SUBS_API, 5 * 60);
        ttlMap.put(COLUMN_BY_TOPIC_ID_API, 5 * 60);
        ttlMap.put(TOPIC_LIST_BY_COLUMN_API, 2 * 60);
        // A lifetime of 0 is registered here, for FOCUS_API_ALT and SEARCH_TOPIC_API above, and
        // for the next three lines. What zero means is decided by CacheTtlConfig.
        ttlMap.put(RECOMMEND_COLUMN_API, 0);
        ttlMap.put(LATEST_COLUMN_TOPIC_API, 0);
        ttlMap.put(ENTRANCE_LIST_API, 0);
        ttlMap.put(SUBJECT_LIST_API, 0);
        // 最新列表--
        ttlMap.put(CURRENT_LIST_API, 300);
        // These dynamic-list endpoints, like CURRENT_LIST_API above, each get 300 seconds, five
        // minutes.
        ttlMap.put(SQUARE_HOT_LIST_API, 300);
        ttlMap.put(ALL_CIRCLES_API, 300);
        ttlMap.put(HOT_CIRCLES_API, 300);
        // 热门列表
        ttlMap.put(ALL_HOT_LIST_API, 300);

        // Runs once per class initialization because it sits in the static initializer. The map is
        // built locally and this class keeps no other reference to it.
        CacheTtlConfig.register(ttlMap);
    }

}
