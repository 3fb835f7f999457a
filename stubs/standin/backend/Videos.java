/*
 * Part of the backend stand-in (see BackendServer): the video side of the news: video categories
 * and sub-categories of each game ("video_cats") and the video articles (topics with has_video
 * "1", filed under cat_id and sub_id).
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Videos {

    /** How many videos a game shows on the video home. */
    private static final int HOME_VIDEOS = 4;

    static void register(final BackendServer backend) {
        // the video home: per followed game (params[games]) its categories and newest videos
        backend.register("competition.hotvideos", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                JSONArray data = new JSONArray();
                for (String game : Games.requestedGames(backend, params, "games", "game")) {
                    JSONObject item = Games.game(backend, game);
                    if (item == null) {
                        continue;
                    }
                    JSONArray cats = new JSONArray();
                    for (JSONObject cat : backend.where("video_cats", "game", game)) {
                        cats.add(BackendServer.pick(cat, "id", "name", "pic"));
                    }
                    List<JSONObject> videos = videos(backend, game, null, null);
                    JSONArray topics = new JSONArray();
                    for (JSONObject video : videos.subList(0, Math.min(HOME_VIDEOS, videos.size()))) {
                        topics.add(videoTopic(backend, video));
                    }
                    if (cats.isEmpty() && topics.isEmpty()) {
                        continue;
                    }
                    JSONObject home = new JSONObject(true);
                    home.put("id", game);
                    home.put("game", item.getString("full_name"));
                    home.put("game_alias", game);
                    home.put("game_icon", item.getString("logo"));
                    home.put("video_cats", cats);
                    home.put("video_topics", topics);
                    data.add(home);
                }
                return data;
            }
        });
        // the categories of a game with their sub-categories
        backend.register("competition.getcatsubs", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String game = BackendServer.p(params, "game");
                JSONArray data = new JSONArray();
                for (JSONObject cat : backend.items("video_cats")) {
                    if (game == null || game.equals(cat.getString("game"))) {
                        JSONObject type = BackendServer.pick(cat, "id", "name");
                        type.put("subjects", cat.getJSONArray("subjects"));
                        data.add(type);
                    }
                }
                return data;
            }
        });
        // the videos of a game, a category (params[cat_id]) and a sub-category (params[sub_id],
        // "-1" or empty = all), newest first after params[last_id]
        backend.register("competition.videolist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                List<JSONObject> videos = videos(backend, BackendServer.p(params, "game"),
                        Matches.id(BackendServer.p(params, "cat_id")), Matches.id(BackendServer.p(params, "sub_id")));
                JSONArray data = new JSONArray();
                for (JSONObject video : BackendServer.pageAfter(videos, "id", BackendServer.p(params, "last_id"), News.PAGE)) {
                    data.add(videoTopic(backend, video));
                }
                return data;
            }
        });
    }

    static List<JSONObject> videos(BackendServer backend, String game, String cat, String sub) {
        if ("-1".equals(sub)) {
            sub = null;
        }
        if ("-1".equals(cat)) {
            cat = null;
        }
        List<JSONObject> videos = new ArrayList<>();
        for (JSONObject topic : News.newsItems(backend)) {
            if ("1".equals(topic.getString("has_video")) && (game == null || game.equals(topic.getString("game")))
                    && (cat == null || cat.equals(topic.getString("cat_id"))) && (sub == null || sub.equals(topic.getString("sub_id")))) {
                videos.add(topic);
            }
        }
        BackendServer.sortDesc(videos, "id");
        return videos;
    }

    /** A video article as HomeVideoBean.VideoTopics. */
    static JSONObject videoTopic(BackendServer backend, JSONObject topic) {
        JSONObject item = new JSONObject(true);
        item.put("id", topic.getString("id"));
        item.put("title", topic.getString("title"));
        item.put("cover_image", topic.getString("cover_url"));
        item.put("good_count", String.valueOf(News.likes(backend, "0", topic.getString("id"), "0")));
        item.put("comment_count", String.valueOf(Comments.count(backend, Comments.TOPIC, topic.getString("id"))));
        return item;
    }
}
