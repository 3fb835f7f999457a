/*
 * Builds the two JSON array strings that the calendar requests filter on. The followed games are
 * read once through GameManager and held on the instance. The followed user ids are read fresh
 * from the attention table on every call.
 */
package com.evvenix.module.sns.calendar.data;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.evvenix.attention.GameManager;
import com.evvenix.attention.database.AttentionDao2;

import java.util.ArrayList;
import java.util.List;

/**
 * 赛事日历的请求条件: 关注的游戏(params[games])和关注的赛事/战队/选手(params[user_list]).
 * 两者都以 JSON 数组字符串发给服务器, 如 ["lol","dota2"] 和 ["12","35"].
 */
public class CalendarSettings {

    /**
     * 本页读取过的游戏列表. 日历页打开期间关注的游戏不会变, 读一次即可.
     */
    private String games;

    /**
     * 关注的游戏名(来自 "AddedGame" 设置里的已添加游戏). 没有保存过时用默认的游戏.
     */
    public String getGames(Context context) {
        // Only a null value triggers a read, so if the load returns null it is tried again on the
        // next call.
        if (games == null) {
            games = new GameManager(context).loadGameNamesJson(GameManager.KEY_ADDED, false);
        }
        return games;
    }

    /**
     * 本地关注表里所有关注对象的 user_id, 去掉空值. 每次都重新读取, 关注的变化立即生效.
     */
    public static String getUserList() {
        List<String> userIds = new ArrayList<String>();
        List<String> stored = AttentionDao2.getDistinctUserIds();
        if (stored != null) {
            for (String userId : stored) {
                if (!TextUtils.isEmpty(userId)) {
                    userIds.add(userId);
                }
            }
        }
        // With nothing stored, the result is the empty array "[]", not null.
        return JSON.toJSONString(userIds);
    }
}
