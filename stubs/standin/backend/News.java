/*
 * Part of the backend stand-in (see BackendServer): the topics ("topics": news articles of type
 * "2" and community posts of type "1", one id space) as the news side shows them: the recommended
 * feeds, adverts, album entrances and albums, article content and its web page, related news,
 * likes ("likes"), favourites ("favourites"), search, news tags, shares and reports, and the
 * web pages of the config entries ("pages").
 */
package standin.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class News {

    static final String NEWS = "2";
    static final String POST = "1";

    /** Page size of the recommended feeds and the other topic lists. */
    static final int PAGE = 8;

    static void register(final BackendServer backend) {
        // the recommended feed of the followed games (params[games]); cursor: the last item's
        // recommend_time and id
        backend.register("competition.recommendlist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                List<String> games = Games.requestedGames(backend, params, "games");
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject topic : visible(backend)) {
                    if (topic.getString("recommend_time") != null && games.contains(topic.getString("game"))) {
                        items.add(topic);
                    }
                }
                sortByRank(items);
                return page(backend, items, params, "last_id");
            }
        });
        // the feed of one game: its news and its recommended posts, newest first; cursor params[last_id]
        backend.register("competition.recommendlistbygame", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String game = BackendServer.param(params, "game");
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject topic : visible(backend)) {
                    if (topic.getString("game").equals(game)
                            && (NEWS.equals(topic.getString("type")) || topic.getString("recommend_time") != null)) {
                        items.add(topic);
                    }
                }
                sortByRank(items);
                return page(backend, items, params, "last_id");
            }
        });
        // the news of one tag (older tabbed news list): params[tagId], cursor params[lastId]
        backend.register("recommend.list", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String tag = BackendServer.param(params, "tagId", "tag_id");
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject topic : newsItems(backend)) {
                    if (tag == null || "0".equals(tag) || BackendServer.contains(topic.getJSONArray("tags"), tag)) {
                        items.add(topic);
                    }
                }
                sortByRank(items);
                return page(backend, items, params, "lastId", "last_id");
            }
        });
        // the news tags of params[alias]
        backend.register("tag.list", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String alias = BackendServer.param(params, "alias");
                JSONArray data = new JSONArray();
                for (JSONObject tag : backend.items("tags")) {
                    if (alias == null || alias.equals(tag.getString("alias"))) {
                        data.add(BackendServer.pick(tag, "id", "name"));
                    }
                }
                return data;
            }
        });
        // the adverts of a place (params[position]) for a game, "esportsapp" = the app's own
        backend.register("competition.adlistbygame", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                return adverts(backend, BackendServer.param(params, "game"), BackendServer.param(params, "position"));
            }
        });
        // the advert server (ApiConfig.ADVERT_REQUEST_URL): the app's own adverts of a place
        // (params[position]: splash, video), newest first, as AdvertResponse
        backend.register("advert.list", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                return new BackendServer.Reply(null).put("adverts", advertInfos(backend, BackendServer.param(params, "position")));
            }
        });
        // the album entrances of a game's feed header
        backend.register("competition.entrancelist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String game = BackendServer.param(params, "game");
                JSONArray data = new JSONArray();
                for (JSONObject entrance : backend.items("entrances")) {
                    if (game == null || game.equals(entrance.getString("game_alias"))) {
                        data.add(entrance);
                    }
                }
                return data;
            }
        });
        // the albums of a tag: params[tag_id], cursor params[last_id]
        backend.register("competition.getheaderbytagid", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String tag = BackendServer.param(params, "tag_id");
                String game = BackendServer.param(params, "game");
                List<JSONObject> albums = new ArrayList<>();
                for (JSONObject album : backend.items("albums")) {
                    if ((tag == null || tag.equals(album.getString("tag_id"))) && (game == null || game.equals(album.getString("game")))) {
                        albums.add(album);
                    }
                }
                JSONArray data = new JSONArray();
                for (JSONObject album : BackendServer.pageAfter(albums, "id", BackendServer.param(params, "last_id"), PAGE)) {
                    JSONObject item = BackendServer.pick(album, "id", "title", "cover_url");
                    item.put("name", album.getString("title"));
                    item.put("pic", album.getString("cover_url"));
                    item.put("topic_count", String.valueOf(album.getJSONArray("topics").size()));
                    data.add(item);
                }
                return BackendServer.listReply(data, PAGE);
            }
        });
        // the topics of an album (params[sub_id]), or of a video subject with that id
        backend.register("competition.subjectlist", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String sub = BackendServer.param(params, "sub_id", "subId");
                JSONObject album = backend.find("albums", "id", sub);
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject topic : visible(backend)) {
                    if (album != null ? BackendServer.contains(album.getJSONArray("topics"), topic.getString("id"))
                            : sub != null && sub.equals(topic.getString("sub_id"))) {
                        items.add(topic);
                    }
                }
                sortByRank(items);
                return page(backend, items, params, "last_id");
            }
        });
        // a news article with its content: params[topicId] (or topic_id / id)
        backend.register("competition.gettopicbyid", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject topic = topic(backend, params);
                return bean(backend, topic, backend.myId(params), true);
            }
        });
        // related news: the same column or game, newest first
        backend.register("news.getabout", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject topic = topic(backend, params);
                List<JSONObject> related = new ArrayList<>();
                for (JSONObject other : newsItems(backend)) {
                    if (!other.getString("id").equals(topic.getString("id"))
                            && (other.getString("game").equals(topic.getString("game")))) {
                        related.add(other);
                    }
                }
                sortByRank(related);
                List<JSONObject> firstFive = related.subList(0, Math.min(5, related.size()));
                return beans(backend, firstFive, backend.myId(params), PAGE);
            }
        });
        // likes, comments and the caller's like of a topic: params[topicId]
        BackendServer.Api actions = new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject topic = topic(backend, params);
                String id = topic.getString("id");
                JSONObject data = new JSONObject(true);
                data.put("id", id);
                data.put("good_count", String.valueOf(likes(backend, "0", id, "0")));
                data.put("comment_count", String.valueOf(Comments.count(backend, "topic", id)));
                data.put("had_good", liked(backend, backend.myId(params), "0", id, "0"));
                return data;
            }
        };
        backend.register("news.getdynamic", actions);
        backend.register("topic.getdynamic", actions);
        // like (params[action] 0) or step on (1) a topic (params[target_type] 0) or a comment (1)
        BackendServer.Api like = new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                String type = BackendServer.param(params, "target_type");
                String targetId = BackendServer.param(params, "target_id");
                if ("1".equals(type)) {
                    backend.require("comments", "id", targetId, "评论");
                } else {
                    type = "0";
                    backend.require("topics", "id", targetId, "内容");
                }
                String action = "1".equals(BackendServer.param(params, "action")) ? "1" : "0";
                if (!liked(backend, me.getString("user_id"), type, targetId, action)) {
                    JSONObject like = new JSONObject(true);
                    like.put("user_id", me.getString("user_id"));
                    like.put("target_type", type);
                    like.put("target_id", targetId);
                    like.put("action", action);
                    like.put("time", String.valueOf(BackendServer.now()));
                    backend.list("likes").add(like);
                }
                return likes(backend, type, targetId, action);
            }
        };
        backend.register("competition.add", like);
        backend.register("useraction.add", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                like.answer(params);
                return true;
            }
        });
        // favourites: params[target_id] (a topic), params[game]
        backend.register("userfav.add", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                JSONObject topic = backend.require("topics", "id", BackendServer.param(params, "target_id"), "内容");
                if (favourite(backend, me.getString("user_id"), topic.getString("id")) == null) {
                    JSONObject fav = new JSONObject(true);
                    fav.put("user_id", me.getString("user_id"));
                    fav.put("target_type", "0");
                    fav.put("target_id", topic.getString("id"));
                    fav.put("game", topic.getString("game"));
                    fav.put("time", String.valueOf(BackendServer.now()));
                    backend.list("favourites").add(fav);
                }
                return backend.where("favourites", "user_id", me.getString("user_id")).size();
            }
        });
        backend.register("userfav.delete", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject me = backend.requireMe(params);
                JSONObject fav = favourite(backend, me.getString("user_id"), BackendServer.param(params, "target_id"));
                if (fav != null) {
                    backend.list("favourites").remove(fav);
                }
                return backend.where("favourites", "user_id", me.getString("user_id")).size();
            }
        });
        // the favourites of params[userid] (the caller when none), newest first, page by page
        backend.register("user.myfavitem", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                String userId = BackendServer.param(params, "userid", "user_id");
                if (userId == null) {
                    userId = backend.requireMe(params).getString("user_id");
                }
                List<JSONObject> favs = backend.where("favourites", "user_id", userId);
                BackendServer.sortDesc(favs, "time");
                List<JSONObject> topics = new ArrayList<>();
                for (JSONObject fav : favs) {
                    JSONObject topic = backend.find("topics", "id", fav.getString("target_id"));
                    if (topic != null && "1".equals(topic.getString("status"))) {
                        topics.add(topic);
                    }
                }
                return beans(backend, BackendServer.page(topics, BackendServer.paramInt(params, 1, "page"), PAGE),
                        backend.myId(params), PAGE);
            }
        });
        // topics whose title or text holds params[keyword]: by params[page] or after params[last_id]
        backend.register("competition.searchtopic", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String keyword = BackendServer.param(params, "keyword");
                List<String> games = Games.requestedGames(backend, params, "games", "game");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject topic : visible(backend)) {
                    if (keyword != null && games.contains(topic.getString("game")) && matches(topic, keyword)) {
                        found.add(topic);
                    }
                }
                sortByRank(found);
                if (BackendServer.param(params, "last_id") == null && BackendServer.param(params, "page") != null) {
                    return beans(backend, BackendServer.page(found, BackendServer.paramInt(params, 1, "page"), PAGE),
                            backend.myId(params), PAGE);
                }
                return page(backend, found, params, "last_id");
            }
        });
        // the video topics of a game with their images
        backend.register("topic.playlistwithimage", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String game = BackendServer.param(params, "game");
                List<JSONObject> items = new ArrayList<>();
                for (JSONObject topic : newsItems(backend)) {
                    if ("1".equals(topic.getString("has_video")) && (game == null || game.equals(topic.getString("game")))) {
                        items.add(topic);
                    }
                }
                sortByRank(items);
                return page(backend, items, params, "last_id");
            }
        });
        // the playable addresses of a topic's video: params[video_id] / params[topicId]
        backend.register("video.get", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) throws BackendServer.Refusal {
                JSONObject topic = backend.find("topics", "id", BackendServer.param(params, "video_id", "topicId", "topic_id", "id"));
                if (topic == null || topic.getJSONArray("videos") == null || topic.getJSONArray("videos").isEmpty()) {
                    throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "视频不存在");
                }
                JSONObject urls = topic.getJSONArray("videos").getJSONObject(0).getJSONObject("video_urls");
                JSONObject data = new JSONObject(true);
                data.put("sd", urls.getString("sd"));
                data.put("hd", urls.getString("hd"));
                data.put("shd", urls.getString("shd") == null ? urls.getString("hd") : urls.getString("shd"));
                return data;
            }
        });
        // a share of the day (params[type]); answers how many the caller shared today
        backend.register("competition.dailyshare", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                JSONObject share = new JSONObject(true);
                share.put("user_id", backend.myId(params));
                share.put("type", BackendServer.param(params, "type"));
                share.put("time", String.valueOf(BackendServer.now()));
                backend.list("shares").add(share);
                long today = BackendServer.dayStart(BackendServer.now());
                int count = 0;
                for (JSONObject s : backend.where("shares", "user_id", backend.myId(params))) {
                    if (BackendServer.toLong(s.getString("time"), 0) >= today) {
                        count++;
                    }
                }
                return count;
            }
        });
        // a report of a post, comment or user: params[type], params[target_id], params[reason], params[remarks]
        backend.register("report.add", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                JSONObject report = new JSONObject(true);
                report.put("id", backend.nextId("reports", "id"));
                report.put("user_id", backend.myId(params));
                for (Map.Entry<String, String> param : params.entrySet()) {
                    String key = param.getKey();
                    if (!"api".equals(key) && !key.startsWith("_")) {
                        report.put(key.startsWith("params[") ? key.substring(7, key.length() - 1) : key, param.getValue());
                    }
                }
                report.put("time", String.valueOf(BackendServer.now()));
                backend.list("reports").add(report);
                return report.getString("id");
            }
        });
        // the search box: suggested keywords, the search categories, and results of one category
        backend.register("competition.searchkeyword", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                return backend.list("search_keywords");
            }
        });
        backend.register("competition.searchpackage", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                return backend.list("search_package");
            }
        });
        // params[keyword], params[type]: 0 posts, 1 teams, 2 matches (competitions), 3 players, 4 anchors
        backend.register("competition.search", new BackendServer.Api() {
            @Override
            public Object answer(Map<String, String> params) {
                String keyword = BackendServer.param(params, "keyword");
                String type = BackendServer.param(params, "type");
                JSONArray data = new JSONArray();
                if (keyword == null) {
                    return data;
                }
                if (type == null || "0".equals(type)) {
                    List<JSONObject> posts = new ArrayList<>();
                    for (JSONObject topic : visible(backend)) {
                        if (POST.equals(topic.getString("type")) && matches(topic, keyword)) {
                            posts.add(topic);
                        }
                    }
                    sortByRank(posts);
                    for (JSONObject post : posts) {
                        JSONObject author = Users.author(backend, post.getString("user_id"));
                        JSONObject item = new JSONObject(true);
                        item.put("id", post.getString("id"));
                        item.put("user_id", author.getString("id"));
                        item.put("user_name", author.getString("name"));
                        item.put("avatar", author.getString("avatar"));
                        item.put("content", post.getString("title") + " " + post.getString("content"));
                        data.add(item);
                    }
                    return data;
                }
                String roleType = "1".equals(type) ? Attentions.TEAM : "2".equals(type) ? Attentions.COMPETITION
                        : "3".equals(type) ? Attentions.PLAYER : Attentions.ANCHOR;
                String lower = keyword.toLowerCase();
                for (JSONObject role : backend.items("roles")) {
                    if (roleType.equals(role.getString("role_type"))
                            && (role.getString("name").toLowerCase().contains(lower)
                            || role.getString("short_name").toLowerCase().contains(lower))) {
                        JSONObject item = new JSONObject(true);
                        item.put("id", role.getString("user_id"));
                        item.put("user_id", role.getString("user_id"));
                        item.put("user_name", role.getString("name"));
                        item.put("avatar", role.getString("logo"));
                        item.put("content", role.getString("desc"));
                        data.add(item);
                    }
                }
                return data;
            }
        });
    }

    // ------------------------------------------------------------------ topics

    /** The topics not deleted. */
    static List<JSONObject> visible(BackendServer backend) {
        List<JSONObject> topics = new ArrayList<>();
        for (JSONObject topic : backend.items("topics")) {
            if ("1".equals(topic.getString("status"))) {
                topics.add(topic);
            }
        }
        return topics;
    }

    static List<JSONObject> newsItems(BackendServer backend) {
        List<JSONObject> news = new ArrayList<>();
        for (JSONObject topic : visible(backend)) {
            if (NEWS.equals(topic.getString("type"))) {
                news.add(topic);
            }
        }
        return news;
    }

    /** The topic the request names (params[topicId], topic_id, id or target_id), refused when none. */
    static JSONObject topic(BackendServer backend, Map<String, String> params) throws BackendServer.Refusal {
        JSONObject topic = backend.find("topics", "id", BackendServer.param(params, "topicId", "topic_id", "id", "target_id", "dynamicId"));
        if (topic == null || !"1".equals(topic.getString("status"))) {
            throw new BackendServer.Refusal(BackendServer.CODE_REFUSED, "内容不存在或已删除");
        }
        return topic;
    }

    /** The time a topic is ranked by: its recommend time, else its publish time. */
    static long rank(JSONObject topic) {
        String time = topic.getString("recommend_time");
        return BackendServer.toLong(time != null ? time : topic.getString("publish_time"), 0);
    }

    static void sortByRank(List<JSONObject> topics) {
        Collections.sort(topics, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byTime = Long.compare(rank(b), rank(a));
                return byTime != 0 ? byTime : Long.compare(BackendServer.toLong(b.getString("id"), 0), BackendServer.toLong(a.getString("id"), 0));
            }
        });
    }

    /** The page after the item named by the cursor keys (an id), the list in rank order. */
    static BackendServer.Reply page(BackendServer backend, List<JSONObject> ranked, Map<String, String> params, String... cursorKeys) {
        String cursor = BackendServer.param(params, cursorKeys);
        List<JSONObject> page;
        if (cursor == null || "0".equals(cursor) || backend.find("topics", "id", cursor) == null) {
            page = BackendServer.pageAfter(ranked, "id", cursor, PAGE);
        } else {
            // the cursor item may have left the list meanwhile: continue after its rank
            JSONObject last = backend.find("topics", "id", cursor);
            int start = ranked.indexOf(last) + 1;
            if (start == 0) {
                while (start < ranked.size() && rank(ranked.get(start)) >= rank(last)) {
                    start++;
                }
            }
            page = new ArrayList<>(ranked.subList(start, Math.min(start + PAGE, ranked.size())));
        }
        return beans(backend, page, backend.myId(params), PAGE);
    }

    static BackendServer.Reply beans(BackendServer backend, List<JSONObject> topics, String me, int pageSize) {
        List<JSONObject> data = new ArrayList<>();
        for (JSONObject topic : topics) {
            data.add(bean(backend, topic, me, false));
        }
        return BackendServer.listReply(data, pageSize);
    }

    static boolean matches(JSONObject topic, String keyword) {
        String lower = keyword.toLowerCase();
        return (topic.getString("title") != null && topic.getString("title").toLowerCase().contains(lower))
                || (topic.getString("content") != null && topic.getString("content").toLowerCase().contains(lower))
                || (topic.getString("desc") != null && topic.getString("desc").toLowerCase().contains(lower));
    }

    /** A topic as TopicBean; the full content only when asked (details), else the summary. */
    static JSONObject bean(BackendServer backend, JSONObject topic, String me, boolean withContent) {
        String id = topic.getString("id");
        boolean news = NEWS.equals(topic.getString("type"));
        JSONObject author = Users.author(backend, topic.getString("user_id"));
        JSONObject bean = new JSONObject(true);
        bean.put("id", id);
        bean.put("topic_id", id);
        bean.put("type", topic.getString("type"));
        bean.put("topic_type", topic.getString("type"));
        bean.put("game", topic.getString("game"));
        bean.put("game_ch", Games.gameName(backend, topic.getString("game")));
        bean.put("title", topic.getString("title"));
        String text = topic.getString("content") == null ? "" : topic.getString("content");
        // each video of an article carries an id (the topic's id, then with its place after the
        // first: "4", "4-1", ...); the article's content shows a block per video that hands a tap
        // to the app's page bridge
        JSONArray videos = new JSONArray();
        JSONArray givenVideos = topic.getJSONArray("videos") == null ? new JSONArray() : topic.getJSONArray("videos");
        StringBuilder videoBlocks = new StringBuilder();
        for (int i = 0; i < givenVideos.size(); i++) {
            JSONObject video = new JSONObject(true);
            video.putAll(givenVideos.getJSONObject(i));
            if (video.getString("id") == null) {
                video.put("id", i == 0 ? id : id + "-" + i);
            }
            videos.add(video);
            videoBlocks.append("<div class=\"video\" onclick=\"var r=this.getBoundingClientRect();androidInterface.callNative('videoClick',")
                    .append("JSON.stringify({dataId:'").append(video.getString("id"))
                    .append("',y:r.top+window.scrollY+1,height:document.body.scrollHeight}))\"><img src=\"")
                    .append(topic.getString("cover_url") == null ? "" : topic.getString("cover_url"))
                    .append("\" width=\"100%\"/><p>&#9654; ").append(escape(video.getString("title"))).append("</p></div>");
        }
        if (withContent && news) {
            text = videoBlocks + text;
        }
        bean.put("content", withContent || !news ? text : topic.getString("desc"));
        bean.put("desc", topic.getString("desc"));
        bean.put("author", news ? topic.getString("author") : author.getString("name"));
        bean.put("user_id", author.getString("id"));
        bean.put("user_name", author.getString("name"));
        bean.put("avatar_url", author.getString("avatar"));
        bean.put("avater_url", author.getString("avatar"));
        bean.put("gender", author.getString("gender"));
        bean.put("userLogoFrameId", author.getString("frame"));
        bean.put("is_editor", author.getString("editor"));
        bean.put("user_role_type", author.getString("role_type"));
        bean.put("publish_time", topic.getString("publish_time"));
        bean.put("recommend_time", topic.getString("recommend_time") == null ? topic.getString("publish_time") : topic.getString("recommend_time"));
        bean.put("reply_time", Comments.lastTime(backend, "topic", id, topic.getString("publish_time")));
        bean.put("my_sort", id);
        bean.put("good_count", String.valueOf(likes(backend, "0", id, "0")));
        bean.put("down_count", String.valueOf(likes(backend, "0", id, "1")));
        bean.put("comment_count", String.valueOf(Comments.count(backend, "topic", id)));
        bean.put("is_up", liked(backend, me, "0", id, "0") ? "1" : "0");
        bean.put("is_down", liked(backend, me, "0", id, "1") ? "1" : "0");
        bean.put("is_fav", favourite(backend, me, id) != null ? "1" : "0");
        bean.put("status", topic.getString("status"));
        bean.put("is_lock", "0");
        bean.put("is_lz", "0");
        bean.put("sticky_type", topic.getString("sticky_type") == null ? "0" : topic.getString("sticky_type"));
        bean.put("is_top", topic.getString("sticky_type") == null ? "0" : topic.getString("sticky_type"));
        bean.put("essence_type", "0");
        bean.put("source", news ? "电竞资讯" : "社区");
        bean.put("share_url", "${server}article/" + id);
        bean.put("is_third", false);
        bean.put("media_type", "1".equals(topic.getString("has_video")) ? "3" : "1");
        bean.put("has_video", topic.getString("has_video") == null ? "0" : topic.getString("has_video"));
        JSONObject column = backend.find("columns", "column_id", topic.getString("column_id"));
        bean.put("column_name", column == null ? "" : column.getString("title"));
        JSONArray images = images(backend, topic);
        bean.put("images", images);
        bean.put("image_count", String.valueOf(images.size()));
        JSONArray imageUrls = new JSONArray();
        for (Object image : images) {
            imageUrls.add(((JSONObject) image).getString("url"));
        }
        bean.put("image_urls", imageUrls);
        String cover = topic.getString("cover_url");
        if (cover == null && !imageUrls.isEmpty()) {
            cover = imageUrls.getString(0);
        }
        bean.put("cover_url", cover == null ? "" : cover);
        bean.put("cover_image_url", cover == null ? "" : cover);
        JSONArray covers = new JSONArray();
        if (cover != null) {
            covers.add(cover);
        }
        bean.put("recommend_covers", covers);
        bean.put("videos", videos);
        JSONArray videoImages = new JSONArray();
        if (!videos.isEmpty() && cover != null) {
            JSONObject image = new JSONObject(true);
            image.put("url", cover);
            image.put("urlSmall", cover);
            videoImages.add(image);
        }
        bean.put("video_image_url", videoImages);
        return bean;
    }

    /** A topic's images (FeedsBean.FeedsImageBean): named images of the data file or uploads ("file:<id>"). */
    static JSONArray images(BackendServer backend, JSONObject topic) {
        JSONArray images = new JSONArray();
        JSONArray names = topic.getJSONArray("images");
        if (names == null) {
            return images;
        }
        for (int i = 0; i < names.size(); i++) {
            images.add(image(backend, names.getString(i)));
        }
        return images;
    }

    static JSONObject image(BackendServer backend, String name) {
        JSONObject image = new JSONObject(true);
        if (name.startsWith("file:")) {
            String fileId = name.substring("file:".length());
            BackendServer.StoredFile file = backend.file(fileId);
            int[] size = file == null ? null : BackendServer.imageSize(file.bytes);
            image.put("id", fileId);
            image.put("url", "${server}files/" + fileId);
            image.put("small_url", "${server}files/" + fileId);
            image.put("width", String.valueOf(size == null ? 0 : size[0]));
            image.put("height", String.valueOf(size == null ? 0 : size[1]));
            image.put("is_gif", file != null && file.contentType.contains("gif") ? 1 : 0);
        } else {
            image.put("id", name);
            image.put("url", "${server}static/" + name + ".png");
            image.put("small_url", "${server}static/" + name + ".png");
            image.put("width", "64");
            image.put("height", "64");
            image.put("is_gif", 0);
        }
        return image;
    }

    // ------------------------------------------------------------------ likes and favourites

    /** How many likes (action 0) or step-ons (1) the target has. */
    static int likes(BackendServer backend, String type, String id, String action) {
        int count = 0;
        for (JSONObject like : backend.where("likes", "target_id", id)) {
            if (type.equals(like.getString("target_type")) && action.equals(like.getString("action"))) {
                count++;
            }
        }
        return count;
    }

    static boolean liked(BackendServer backend, String userId, String type, String id, String action) {
        if (userId == null || userId.isEmpty()) {
            return false;
        }
        for (JSONObject like : backend.where("likes", "target_id", id)) {
            if (userId.equals(like.getString("user_id")) && type.equals(like.getString("target_type"))
                    && action.equals(like.getString("action"))) {
                return true;
            }
        }
        return false;
    }

    static JSONObject favourite(BackendServer backend, String userId, String topicId) {
        for (JSONObject fav : backend.where("favourites", "user_id", userId)) {
            if (fav.getString("target_id").equals(topicId)) {
                return fav;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ adverts and pages

    /** AdvertDataBean.AdvertListBean: the adverts of a place for a game; the app's own when the game has none. */
    static JSONObject adverts(BackendServer backend, String game, String position) {
        JSONArray list = new JSONArray();
        for (JSONObject advert : backend.items("adverts")) {
            if ((position == null || position.equals(advert.getString("position")))
                    && (game == null ? "esportsapp" : game).equals(advert.getString("game"))) {
                list.add(BackendServer.pick(advert, "id", "title", "type", "image_url", "target_id", "url"));
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("list", list);
        return data;
    }

    /**
     * AdvertInfo of the app's adverts of a place: shown without end (begin_time 0), one image
     * block; a tap opens the advert's url in the app (jump_type inner_url), or nothing without one.
     */
    static JSONArray advertInfos(BackendServer backend, String position) {
        List<JSONObject> adverts = new ArrayList<>();
        for (JSONObject advert : backend.where("adverts", "game", "esportsapp")) {
            if (position == null || position.equals(advert.getString("position"))) {
                adverts.add(advert);
            }
        }
        BackendServer.sortDesc(adverts, "id");
        JSONArray infos = new JSONArray();
        for (JSONObject advert : adverts) {
            JSONObject image = new JSONObject(true);
            image.put("url", advert.getString("image_url"));
            JSONObject block = new JSONObject(true);
            block.put("type", "image");
            block.put("images", new JSONArray(Collections.<Object>singletonList(image)));
            String url = advert.getString("url");
            JSONObject info = new JSONObject(true);
            info.put("id", advert.getString("id"));
            info.put("title", advert.getString("title"));
            info.put("position", advert.getString("position"));
            info.put("begin_time", 0);
            info.put("end_time", 0);
            info.put("jump_type", url == null || url.isEmpty() ? "none" : "inner_url");
            info.put("jump_target", url == null ? "" : url);
            info.put("blocks", new JSONArray(Collections.<Object>singletonList(block)));
            infos.add(info);
        }
        return infos;
    }

    /** The web page of an article (share_url): its title, author, time, cover and content. */
    static String articlePage(BackendServer backend, String id) {
        JSONObject topic = backend.find("topics", "id", id);
        if (topic == null || !"1".equals(topic.getString("status"))) {
            // the web entries of the config and the announcements (store, wallet, rules, ...)
            JSONObject page = backend.object("pages").getJSONObject(id);
            if (page == null) {
                return null;
            }
            return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                    + escape(page.getString("title")) + "</title></head><body><h2>" + escape(page.getString("title"))
                    + "</h2><p>" + escape(page.getString("body")) + "</p></body></html>";
        }
        JSONObject author = Users.author(backend, topic.getString("user_id"));
        StringBuilder html = new StringBuilder();
        html.append("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(escape(topic.getString("title"))).append("</title></head><body><h2>")
                .append(escape(topic.getString("title"))).append("</h2><p>")
                .append(escape(NEWS.equals(topic.getString("type")) ? topic.getString("author") : author.getString("name")))
                .append(" · ").append(BackendServer.format(BackendServer.toLong(topic.getString("publish_time"), 0), "yyyy-MM-dd HH:mm"))
                .append("</p>");
        if (topic.getString("cover_url") != null) {
            html.append("<img src=\"").append(topic.getString("cover_url")).append("\" width=\"100%\"/>");
        }
        String content = topic.getString("content") == null ? "" : topic.getString("content");
        html.append(NEWS.equals(topic.getString("type")) ? content : "<p>" + escape(content) + "</p>");
        for (Object image : images(backend, topic)) {
            html.append("<img src=\"").append(((JSONObject) image).getString("url")).append("\" width=\"100%\"/>");
        }
        html.append("</body></html>");
        return html.toString();
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
