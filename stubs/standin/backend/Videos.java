/*
 * Part of the backend stand-in (see BackendServer): the video side of the news: video categories
 * and sub-categories of each game ("video_cats") and the video articles (topics with has_video
 * "1", filed under cat_id and sub_id).
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Videos {

    /** How many videos a game shows on the video home. */
    private static final int HOME_VIDEOS = 4;

    /** A media file is this fraction of the size its video lists ("12.5M" gives 200 KiB). */
    private static final int MEDIA_SCALE = 64;

    private static final Pattern VIDEO_FILE = Pattern.compile("video-(\\w+?)(?:-(sd|hd|shd))?");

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
                String game = BackendServer.param(params, "game");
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
                List<JSONObject> videos = videos(backend, BackendServer.param(params, "game"),
                        Matches.id(BackendServer.param(params, "cat_id")), Matches.id(BackendServer.param(params, "sub_id")));
                JSONArray data = new JSONArray();
                for (JSONObject video : BackendServer.pageAfter(videos, "id", BackendServer.param(params, "last_id"), News.PAGE)) {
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

    /**
     * The files the videos' addresses name under "/files/": "video-<topic id>" is the page of the
     * topic's video, naming the media of each quality as <source src=... data-quality=...>, and
     * "video-<topic id>-<quality>" is that media (content derived from its name, length from the
     * quality's listed size). Null for any other name.
     */
    static BackendServer.StoredFile file(BackendServer backend, String name) {
        Matcher matcher = VIDEO_FILE.matcher(name);
        if (!matcher.matches()) {
            return null;
        }
        JSONObject topic = backend.find("topics", "id", matcher.group(1));
        JSONArray videos = topic == null ? null : topic.getJSONArray("videos");
        if (videos == null || videos.isEmpty()) {
            return null;
        }
        JSONObject video = videos.getJSONObject(0);
        JSONObject urls = video.getJSONObject("video_urls");
        BackendServer.StoredFile file = new BackendServer.StoredFile();
        file.id = name;
        file.name = name;
        String quality = matcher.group(2);
        if (quality == null) {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                    .append(News.escape(video.getString("title"))).append("</title></head><body><video controls>");
            for (String q : new String[]{"sd", "hd", "shd"}) {
                String url = urls == null ? null : urls.getString(q);
                if (url != null && !url.isEmpty()) {
                    html.append("<source src=\"").append(url.replace("${server}", backend.url()))
                            .append("\" data-quality=\"").append(q).append("\">");
                }
            }
            html.append("</video></body></html>");
            file.contentType = "text/html; charset=utf-8";
            file.bytes = html.toString().getBytes(StandardCharsets.UTF_8);
            return file;
        }
        JSONObject sizes = video.getJSONObject("video_sizes");
        long listed = megabytes(sizes == null ? null : sizes.getString(quality));
        if (urls == null || urls.getString(quality) == null || listed <= 0) {
            return null;
        }
        byte[] bytes = new byte[(int) (listed / MEDIA_SCALE)];
        int seed = name.hashCode();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (seed + i * 31 + (i >> 8));
        }
        file.contentType = "video/mp4";
        file.bytes = bytes;
        return file;
    }

    /** "12.5M" in bytes; 0 when unreadable. */
    private static long megabytes(String size) {
        if (size == null || !size.endsWith("M")) {
            return 0;
        }
        try {
            return (long) (Double.parseDouble(size.substring(0, size.length() - 1)) * 1024 * 1024);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
