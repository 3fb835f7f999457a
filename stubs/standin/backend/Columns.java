/*
 * Part of the backend stand-in (see BackendServer): the news columns ("columns") and the users'
 * subscriptions ("column_subs"). The app keeps its subscriptions itself too and sends them as
 * params[columns] ([{"<game>":[{"id":..,"latest_id":..,"latest_id_time":..}]}]): a logged-out
 * app's are all it has; for a logged-in caller the server's subscriptions count, those sent are
 * listed beside them, and competition.synchronizecolumn adds them to the server's. A logged-out
 * app's subscribe and unsubscribe change only a column's count ("anonymous_subscribers").
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Columns {

    private static final int PAGE = 20;

    static void register(final BackendServer backend) {
        // the subscribed columns with their new articles (update_count since latest_id);
        // params[is_all] 1 = every one, else a page after params[last_id]
        backend.register("competition.usercommunitycolumn1_4", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                Map<String, String> sent = sentColumns(params);
                List<JSONObject> columns = subscribed(backend, params);
                if (!"1".equals(BackendServer.param(params, "is_all"))) {
                    columns = BackendServer.pageAfter(columns, "column_id", BackendServer.param(params, "last_id"), PAGE);
                }
                List<JSONObject> data = new ArrayList<>();
                for (JSONObject column : columns) {
                    JSONObject bean = bean(backend, column, backend.myId(params), true);
                    String latestSeen = sent.get(column.getString("column_id"));
                    bean.put("update_count", String.valueOf(newerThan(backend, column, latestSeen)));
                    data.add(bean);
                }
                return BackendServer.listReply(data, PAGE);
            }
        });
        // the columns of a game (params[game]), or of the followed games (params[games]) when
        // params[game] names none ("tj" the recommended tab, "esportsapp" all); params[is_recommend]
        // 1 = the recommended ones
        backend.register("competition.getallcolumn", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String game = BackendServer.param(params, "game");
                List<String> games = Games.game(backend, game) != null ? Collections.singletonList(game)
                        : Games.requestedGames(backend, params, "games");
                boolean recommended = "1".equals(BackendServer.param(params, "is_recommend"));
                List<JSONObject> columns = new ArrayList<>();
                for (JSONObject column : backend.items("columns")) {
                    if (games.contains(column.getString("game")) && (!recommended || column.getIntValue("recommend") == 1)) {
                        columns.add(column);
                    }
                }
                return beans(backend, BackendServer.pageAfter(columns, "column_id", BackendServer.param(params, "last_id"), PAGE),
                        backend.myId(params));
            }
        });
        // the recommended columns not subscribed yet (the header of the subscription feed)
        backend.register("competition.recommendcolumn", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                List<String> games = Games.requestedGames(backend, params, "games", "game");
                List<String> mine = new ArrayList<>();
                for (JSONObject column : subscribed(backend, params)) {
                    mine.add(column.getString("column_id"));
                }
                List<JSONObject> columns = new ArrayList<>();
                for (JSONObject column : backend.items("columns")) {
                    if (column.getIntValue("recommend") == 1 && games.contains(column.getString("game"))
                            && !mine.contains(column.getString("column_id"))) {
                        columns.add(column);
                    }
                }
                return beans(backend, columns, backend.myId(params));
            }
        });
        // the articles of the subscribed columns, newest first; cursor params[last_id]
        backend.register("competition.latestcolumntopic", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                List<String> games = Games.requestedGames(backend, params, "games", "game");
                List<String> ids = new ArrayList<>();
                for (JSONObject column : subscribed(backend, params)) {
                    ids.add(column.getString("column_id"));
                }
                List<JSONObject> topics = new ArrayList<>();
                for (JSONObject topic : News.newsItems(backend)) {
                    if (ids.contains(topic.getString("column_id")) && games.contains(topic.getString("game"))) {
                        topics.add(topic);
                    }
                }
                News.sortByRank(topics);
                return News.page(backend, topics, params, "last_id");
            }
        });
        // adds the subscriptions sent (params[columns]) to the caller's; answers whether that
        // added any
        backend.register("competition.synchronizecolumn", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                int before = backend.where("column_subs", "user_id", me.getString("user_id")).size();
                for (String columnId : sentColumns(params).keySet()) {
                    subscribe(backend, me.getString("user_id"), columnId);
                }
                return backend.where("column_subs", "user_id", me.getString("user_id")).size() > before;
            }
        });
        // the caller subscribes to params[column_id] (params[type] 1) or unsubscribes (0);
        // answers the column's newest article and its count
        backend.register("competition.subscribecolumn", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject column = backend.require("columns", "column_id", BackendServer.param(params, "column_id"), "专栏");
                JSONObject me = backend.requireMe(params);
                if ("0".equals(BackendServer.param(params, "type"))) {
                    unsubscribe(backend, me.getString("user_id"), column.getString("column_id"));
                } else {
                    subscribe(backend, me.getString("user_id"), column.getString("column_id"));
                }
                return subscribeResult(backend, column);
            }
        });
        // a logged-out app subscribes (params[type] 1) or unsubscribes (0): the column's count
        backend.register("competition.subscribecolumncount", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject column = backend.require("columns", "column_id", BackendServer.param(params, "column_id"), "专栏");
                int anonymous = column.getIntValue("anonymous_subscribers");
                column.put("anonymous_subscribers", "0".equals(BackendServer.param(params, "type")) ? Math.max(0, anonymous - 1) : anonymous + 1);
                return subscribeResult(backend, column);
            }
        });
        // a column with a page of its articles (topic_list), after params[last_id]
        BackendServer.Api detail = new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject column = backend.require("columns", "column_id", BackendServer.param(params, "column_id"), "专栏");
                JSONObject bean = bean(backend, column, backend.myId(params), false);
                List<JSONObject> topics = articles(backend, column);
                JSONArray list = new JSONArray();
                for (JSONObject topic : BackendServer.pageAfter(topics, "id", BackendServer.param(params, "last_id"), News.PAGE)) {
                    JSONObject item = new JSONObject(true);
                    item.put("topic_id", topic.getString("id"));
                    item.put("title", topic.getString("title"));
                    item.put("desc", topic.getString("desc"));
                    item.put("create_time", topic.getString("publish_time"));
                    item.put("cover_url", topic.getString("cover_url"));
                    item.put("has_video", topic.getString("has_video"));
                    item.put("good_count", String.valueOf(News.likes(backend, "0", topic.getString("id"), "0")));
                    item.put("comment_count", String.valueOf(Comments.count(backend, Comments.TOPIC, topic.getString("id"))));
                    list.add(item);
                }
                bean.put("topic_list", list);
                return bean;
            }
        };
        backend.register("competition.getcolumnbytopicid", detail);
        backend.register("competition.gettopiclistbycolumnid", detail);
        // columns whose title or description holds params[keyword], by params[page]
        backend.register("competition.searchcolumn", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String keyword = BackendServer.param(params, "keyword");
                List<String> games = Games.requestedGames(backend, params, "games", "game");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject column : backend.items("columns")) {
                    String text = (column.getString("title") + " " + column.getString("desc")).toLowerCase();
                    if (keyword != null && games.contains(column.getString("game")) && text.contains(keyword.toLowerCase())) {
                        found.add(column);
                    }
                }
                return beans(backend, BackendServer.page(found, BackendServer.paramInt(params, 1, "page"), PAGE), backend.myId(params));
            }
        });
    }

    /** params[columns] read as column id -> the latest article id the app has seen. */
    static Map<String, String> sentColumns(Map<String, String> params) {
        Map<String, String> sent = new LinkedHashMap<>();
        String text = BackendServer.param(params, "columns");
        if (text == null) {
            return sent;
        }
        try {
            Object parsed = JSON.parse(text);
            JSONArray groups = parsed instanceof JSONArray ? (JSONArray) parsed : new JSONArray();
            if (parsed instanceof JSONObject) {
                groups.add(parsed);
            }
            for (Object group : groups) {
                if (group instanceof JSONObject) {
                    for (Object columns : ((JSONObject) group).values()) {
                        if (columns instanceof JSONArray) {
                            for (Object column : (JSONArray) columns) {
                                JSONObject c = (JSONObject) column;
                                sent.put(c.getString("id"), c.getString("latest_id"));
                            }
                        }
                    }
                } else if (group != null) {
                    sent.put(String.valueOf(group), "0");
                }
            }
        } catch (RuntimeException e) {
            for (String id : BackendServer.strings(text)) {
                sent.put(id, "0");
            }
        }
        return sent;
    }

    /** The caller's subscribed columns: the server's for a logged-in caller, else those sent. */
    static List<JSONObject> subscribed(BackendServer backend, Map<String, String> params) {
        List<JSONObject> columns = new ArrayList<>();
        JSONObject me = backend.me(params);
        if (me != null) {
            for (JSONObject sub : backend.where("column_subs", "user_id", me.getString("user_id"))) {
                JSONObject column = backend.find("columns", "column_id", sub.getString("column_id"));
                if (column != null) {
                    columns.add(column);
                }
            }
        }
        for (String id : sentColumns(params).keySet()) {
            JSONObject column = backend.find("columns", "column_id", id);
            if (column != null && !columns.contains(column)) {
                columns.add(column);
            }
        }
        return columns;
    }

    static void subscribe(BackendServer backend, String userId, String columnId) {
        if (backend.find("columns", "column_id", columnId) == null) {
            return;
        }
        for (JSONObject sub : backend.where("column_subs", "user_id", userId)) {
            if (sub.getString("column_id").equals(columnId)) {
                return;
            }
        }
        JSONObject sub = new JSONObject(true);
        sub.put("user_id", userId);
        sub.put("column_id", columnId);
        sub.put("time", String.valueOf(BackendServer.now()));
        backend.list("column_subs").add(sub);
    }

    static void unsubscribe(BackendServer backend, String userId, String columnId) {
        for (JSONObject sub : backend.where("column_subs", "user_id", userId)) {
            if (sub.getString("column_id").equals(columnId)) {
                backend.list("column_subs").remove(sub);
            }
        }
    }

    /** A column's articles, newest first. */
    static List<JSONObject> articles(BackendServer backend, JSONObject column) {
        List<JSONObject> topics = new ArrayList<>();
        for (JSONObject topic : News.newsItems(backend)) {
            if (column.getString("column_id").equals(topic.getString("column_id"))) {
                topics.add(topic);
            }
        }
        BackendServer.sortDesc(topics, "publish_time");
        return topics;
    }

    private static int newerThan(BackendServer backend, JSONObject column, String latestSeen) {
        long seen = BackendServer.toLong(latestSeen, 0);
        int count = 0;
        for (JSONObject topic : articles(backend, column)) {
            if (BackendServer.toLong(topic.getString("id"), 0) > seen) {
                count++;
            }
        }
        return seen == 0 ? 0 : count;
    }

    private static JSONObject subscribeResult(BackendServer backend, JSONObject column) {
        List<JSONObject> topics = articles(backend, column);
        JSONObject data = new JSONObject(true);
        data.put("result", true);
        data.put("latest_id", topics.isEmpty() ? "0" : topics.get(0).getString("id"));
        data.put("latest_id_time", topics.isEmpty() ? "0" : topics.get(0).getString("publish_time"));
        data.put("subscribe_count", String.valueOf(subscribers(backend, column)));
        return data;
    }

    static int subscribers(BackendServer backend, JSONObject column) {
        return column.getIntValue("base_subscribers") + column.getIntValue("anonymous_subscribers")
                + backend.where("column_subs", "column_id", column.getString("column_id")).size();
    }

    static BackendServer.Reply beans(BackendServer backend, List<JSONObject> columns, String me) {
        List<JSONObject> data = new ArrayList<>();
        for (JSONObject column : columns) {
            data.add(bean(backend, column, me, false));
        }
        return BackendServer.listReply(data, PAGE);
    }

    /** A column as ColumnSubcribedBean.Columns. */
    static JSONObject bean(BackendServer backend, JSONObject column, String me, boolean withSubscribeTime) {
        String id = column.getString("column_id");
        JSONObject bean = new JSONObject(true);
        bean.put("id", id);
        bean.put("column_id", id);
        bean.put("game", column.getString("game"));
        bean.put("game_ch", Games.gameName(backend, column.getString("game")));
        bean.put("game_logo", Games.gameLogo(backend, column.getString("game")));
        bean.put("title", column.getString("title"));
        bean.put("desc", column.getString("desc"));
        bean.put("cover_url", column.getString("cover_url"));
        bean.put("subscribe_count", String.valueOf(subscribers(backend, column)));
        JSONObject sub = null;
        for (JSONObject s : backend.where("column_subs", "user_id", me)) {
            if (s.getString("column_id").equals(id)) {
                sub = s;
            }
        }
        bean.put("user_subscribe", sub == null ? 0 : 1);
        if (withSubscribeTime) {
            bean.put("subscribe_time", sub == null ? "0" : sub.getString("time"));
        }
        List<JSONObject> topics = articles(backend, column);
        JSONObject latest = topics.isEmpty() ? null : topics.get(0);
        bean.put("latest_topic_id", latest == null ? "" : latest.getString("id"));
        bean.put("latest_topic_title", latest == null ? "" : latest.getString("title"));
        bean.put("latest_id", latest == null ? "0" : latest.getString("id"));
        bean.put("latest_id_time", latest == null ? "0" : latest.getString("publish_time"));
        bean.put("update_count", "0");
        return bean;
    }
}
